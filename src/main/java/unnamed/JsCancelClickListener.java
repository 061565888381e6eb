/*
 * Neutral-button handler of the JS confirm dialog; cancelling the JsResult makes the page's
 * pending confirm() call return false. It shares that JsResult with the dialog's other listeners.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelClickListener implements DialogInterface.OnClickListener {
    final WebActivityChromeClient chromeClient;
    final JsResult result;


    JsCancelClickListener(WebActivityChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
