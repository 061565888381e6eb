/*
 * Positive-button handler of the JS confirm dialog; confirming the shared JsResult makes the
 * page's pending confirm() call return true, so the script goes on.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmClickListener implements DialogInterface.OnClickListener {
   final WebActivityChromeClient chromeClient;
   final JsResult result;
   JsConfirmClickListener(WebActivityChromeClient chromeClient, JsResult result) {
      this.chromeClient = chromeClient;
      this.result = result;
   }


   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.result.confirm();
   }
}
