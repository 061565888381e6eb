/*
 * After an image file is saved, asks the media scanner to index it with a broadcast, then shows a
 * short success toast over the owner's activity. Both steps use the owner's activity as the
 * context, so this should run on a Looper thread such as the main thread.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

final class SaveSuccessRunnable implements Runnable
{
    final ImageLongClickListener owner;
    final File file;

    SaveSuccessRunnable(ImageLongClickListener owner, File file)
    {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run()
    {
        // 通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        owner.activity.sendBroadcast(intent);
        Toast.makeText(owner.activity, "保存成功", Toast.LENGTH_SHORT).show();
    }
}
