package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every key in the prompt dialog, so back cannot cancel it.
 */
final class PromptKeyListener implements DialogInterface.OnKeyListener {
   final WebActivityChromeClient chromeClient;
   PromptKeyListener(WebActivityChromeClient chromeClient) {
      this.chromeClient = chromeClient;
   }


   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return true;
   }
}
