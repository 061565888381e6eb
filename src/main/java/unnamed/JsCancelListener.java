package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancels the JS confirm or prompt when the dialog is cancelled by a route other than its buttons.
 */
final class JsCancelListener implements DialogInterface.OnCancelListener {
   final WebActivityChromeClient chromeClient;
   final JsResult result;
   JsCancelListener(WebActivityChromeClient chromeClient, JsResult result) {
      this.chromeClient = chromeClient;
      this.result = result;
   }


   @Override
   public final void onCancel(DialogInterface dialog) {
      this.result.cancel();
   }
}
