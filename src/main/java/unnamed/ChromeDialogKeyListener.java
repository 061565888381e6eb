/*
 * Key listener for the JS alert dialog that reports every key, back included, as handled, so no
 * key press can dismiss or cancel that dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChromeDialogKeyListener implements DialogInterface.OnKeyListener {
   final WebActivityChromeClient chromeClient;
   ChromeDialogKeyListener(WebActivityChromeClient chromeClient) {
      this.chromeClient = chromeClient;
   }


   /**
    * Returning true marks the key as handled.
    */
   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return true;
   }
}
