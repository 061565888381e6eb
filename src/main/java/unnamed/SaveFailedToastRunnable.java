/*
 * Shows the same short save-failure toast over the owner's activity; it needs a Looper thread to
 * run on.
 */
package unnamed;

import android.widget.Toast;

final class SaveFailedToastRunnable implements Runnable
{
    final ImageLongClickListener owner;

    SaveFailedToastRunnable(ImageLongClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {

        Toast.makeText(owner.activity, "保存失败", Toast.LENGTH_SHORT).show();
    }
}
