/*
 * Neutral-button handler of the JS prompt dialog; cancelling the JsPromptResult makes the page's
 * pending prompt() call return null rather than any text.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelClickListener implements DialogInterface.OnClickListener {
   final WebActivityChromeClient chromeClient;
   final JsPromptResult result;
   JsPromptCancelClickListener(WebActivityChromeClient chromeClient, JsPromptResult result) {
      this.chromeClient = chromeClient;
      this.result = result;
   }


   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.result.cancel();
   }
}
