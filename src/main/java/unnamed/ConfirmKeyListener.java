/*
 * Installed on the JS confirm dialog; it consumes every key so the back key cannot cancel it,
 * which leaves the two buttons and other cancel routes to resolve the confirm.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConfirmKeyListener implements DialogInterface.OnKeyListener {
   final WebActivityChromeClient chromeClient;
   ConfirmKeyListener(WebActivityChromeClient chromeClient) {
      this.chromeClient = chromeClient;
   }


   /**
    * Returning true marks every key as handled.
    */
   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return true;
   }
}
