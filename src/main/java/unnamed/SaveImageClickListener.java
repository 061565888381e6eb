/*
 * Handles the single item of the image long-press menu by asking WebActivity to check the storage
 * permission and then dismissing the menu. The image URL was already stored on the activity when
 * the menu opened.
 */
package unnamed;

import android.content.DialogInterface;

import com.veltarix.net.app.WebActivity;

final class SaveImageClickListener implements DialogInterface.OnClickListener {
   final ImageLongClickListener imageListener;
   SaveImageClickListener(ImageLongClickListener imageListener) {
      this.imageListener = imageListener;
   }


   @Override
   public final void onClick(DialogInterface dialog, int which) {
      WebActivity.checkStoragePermission(this.imageListener.activity);
      dialog.dismiss();
   }
}
