/*
 * Hooks the WebView's chrome events for WebActivity. It replaces JavaScript alert, confirm and
 * prompt with native dialogs, asks the user about geolocation, drives the activity's progress bar
 * and opens an image picker for file inputs. The confirm and prompt dialogs use small listener
 * classes that share one result and resolve it. The remaining overrides only call the default
 * behavior.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.veltarix.net.app.WebActivity;

public final class WebActivityChromeClient extends WebChromeClient {
   final WebActivity activity;


   public WebActivityChromeClient(WebActivity activity) {
      this.activity = activity;
   }


   @Override
   public final void onCloseWindow(WebView view) {
      super.onCloseWindow(view);
   }


   @Override
   public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
   }


   @Override
   public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      // The positive button grants the origin and the neutral button denies it; the false third
      // argument means the choice is not retained, so the prompt can appear again on later
      // requests.
      AlertDialog.Builder builder = (new AlertDialog.Builder(this.activity)).setTitle("提示").setMessage(origin + " 请求获取您的位置信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, true, false);
         }
      }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, false, false);
         }
      });
      // Not cancelable, so the back key and outside taps cannot close it without an answer.
      builder.setCancelable(false);
      builder.create().show();
      super.onGeolocationPermissionsShowPrompt(origin, callback);
   }


   @Override
   public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      // The OK button has a null listener and only closes the dialog, because the result is
      // confirmed right after show().
      AlertDialog.Builder builder = (new AlertDialog.Builder(view.getContext())).setTitle("提示").setMessage(message).setPositiveButton("确定", null);
      builder.setOnKeyListener(new ChromeDialogKeyListener(this));
      builder.setCancelable(false);
      builder.create().show();
      // Confirming here lets the page's alert() return at once, without waiting for the user to
      // close the dialog.
      result.confirm();
      return true;
   }


   @Override
   public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
      return super.onJsBeforeUnload(view, url, message, result);
   }


   @Override
   public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      AlertDialog.Builder builder = (new AlertDialog.Builder(view.getContext())).setTitle("提示").setMessage(message).setPositiveButton("确定", new JsConfirmClickListener(this, result)).setNeutralButton("取消", new JsCancelClickListener(this, result));
      // All of the confirm dialog's listeners share one JsResult: OK confirms it, Cancel or any
      // cancel of the dialog cancels it, and the key listener consumes every key so back cannot
      // cancel.
      builder.setOnCancelListener(new JsCancelListener(this, result));
      builder.setOnKeyListener(new ConfirmKeyListener(this));
      builder.create().show();
      return true;
   }


   /**
    * The back key is consumed; the two buttons and a cancel of the dialog (a tap outside it) each
    * resolve the prompt. Confirming returns the text in the field, which may be empty.
    */
   @Override
   public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      AlertDialog.Builder builder = (new AlertDialog.Builder(view.getContext())).setTitle("提示").setMessage(message);
      EditText input = new EditText(view.getContext());
      input.setSingleLine();
      input.setText(defaultValue);
      builder.setView(input).setPositiveButton("确定", new JsPromptConfirmClickListener(this, result, input)).setNeutralButton("取消", new JsPromptCancelClickListener(this, result));
      builder.setOnCancelListener(new JsCancelListener(this, result));
      builder.setOnKeyListener(new PromptKeyListener(this));
      builder.create().show();
      return true;
   }


   /**
    * At 100 the bar is hidden. Any other value shows it and sets the fill on a 0–100 scale, so 40
    * fills 40%.
    */
   @Override
   public final void onProgressChanged(WebView view, int newProgress) {
      if(newProgress == 100) {
         this.activity.progressBar.setVisibility(View.GONE);
      } else {
         // Visibility is only changed when the bar is hidden, so the bar reappears when a new load
         // starts after an earlier one reached 100.
         if(this.activity.progressBar.getVisibility() == View.GONE) {
            this.activity.progressBar.setVisibility(View.VISIBLE);
         }

         this.activity.progressBar.setMax(100);
         this.activity.progressBar.setProgress(newProgress);
      }

      super.onProgressChanged(view, newProgress);
   }


   @Override
   public final void onReceivedIcon(WebView view, Bitmap icon) {
      super.onReceivedIcon(view, icon);
   }


   @Override
   public final void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
   }


   @Override
   public final void onRequestFocus(WebView view) {
      super.onRequestFocus(view);
   }


   @Override
   public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
      // Kept on the activity because the picked image arrives later, through the result of the
      // activity started with request code 2.
      this.activity.filePathCallback = filePathCallback;
      Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
      contentIntent.addCategory("android.intent.category.OPENABLE");
      // Only images are offered, whatever accept types the page's FileChooserParams ask for.
      contentIntent.setType("image/*");
      Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
      // The GET_CONTENT intent is wrapped in a chooser so the user picks which app supplies the
      // image, under the given title.
      chooserIntent.putExtra("android.intent.extra.INTENT", contentIntent);
      chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
      this.activity.startActivityForResult(chooserIntent, 2);
      // Returning true takes the request over from WebView, which then expects the stored callback
      // to be invoked, with null on cancel.
      return true;
   }
}
