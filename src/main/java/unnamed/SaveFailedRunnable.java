/*
 * Shows a short save-failure toast over the owner's activity; it must run on a Looper thread, such
 * as the main thread.
 */
package unnamed;

import android.widget.Toast;

final class SaveFailedRunnable implements Runnable
{
    final ImageLongClickListener owner;

    SaveFailedRunnable(ImageLongClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        Toast.makeText(owner.activity, "保存失败", Toast.LENGTH_SHORT).show();
    }
}
