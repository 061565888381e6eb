/*
 * Positive-button handler of the JS prompt dialog. It reads the EditText only at click time, so
 * the page's prompt() call returns whatever the user typed, starting from the default value placed
 * in the field.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptConfirmClickListener implements DialogInterface.OnClickListener {
   final WebActivityChromeClient chromeClient;
   final EditText input;
   final JsPromptResult result;
   JsPromptConfirmClickListener(WebActivityChromeClient chromeClient, JsPromptResult result, EditText input) {
      this.chromeClient = chromeClient;
      this.result = result;
      this.input = input;
   }


   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.result.confirm(this.input.getText().toString());
   }
}
