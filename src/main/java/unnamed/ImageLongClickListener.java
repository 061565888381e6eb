package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.veltarix.net.app.WebActivity;

/**
 * Offers to save an image when the user long-presses one in the WebView.
 */
public final class ImageLongClickListener implements View.OnLongClickListener {
   final WebActivity activity;
   public ImageLongClickListener(WebActivity activity) {
      this.activity = activity;
   }


   @Override
   public final boolean onLongClick(View view) {
      WebView.HitTestResult result = WebActivity.getWebView(this.activity).getHitTestResult();
      // Both types are images; getExtra holds their URL.
      if(result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
         WebActivity.setImageUrl(this.activity, result.getExtra());
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder.setItems(new String[]{"保存图片到本地"}, new SaveImageClickListener(this));
         this.activity.dialog = builder.create();
         this.activity.dialog.show();
      }
      // Returning false leaves the long press unconsumed for other handlers.
      return false;
   }

   /** Tells of a saved image, on the UI thread. */
   public static void saved(WebActivity activity, java.io.File file) {
      activity.runOnUiThread(new SaveSuccessRunnable(new ImageLongClickListener(activity), file));
   }

   /** Tells that the image could not be saved, on the UI thread. */
   public static void failed(WebActivity activity) {
      activity.runOnUiThread(new SaveFailedRunnable(new ImageLongClickListener(activity)));
   }
}
