/*
 * Shows a non-cancelable warning as soon as it is constructed and handles its only button itself.
 * On the press it reads and clears the activity's pending action. Any pending action other than
 * NONE or WARNING_SHOWN then finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dycloudyd.neum.R;
import com.veltarix.net.app.MainActivity;

/**
 * Shows the service's warning; on closing it, an autostart that connected meanwhile finishes the
 * activity.
 */
public final class WarningDialog implements DialogInterface.OnClickListener {
    final Activity activity;
    final MainActivity main;

    public WarningDialog(Activity activity, MainActivity main) {
        this.activity = activity;
        this.main = main;
        new AlertDialog.Builder(activity).setTitle(R.string.warning_title)
                .setMessage(R.string.warn_msg).setCancelable(false).setPositiveButton("确定", this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int pending = MainActivity.getPendingAction(main);
        // The pending action is cleared before the check, so it is used only once, whether or not
        // the activity finishes.
        MainActivity.setPendingAction(main, ActionKind.NONE);
        if (pending != ActionKind.WARNING_SHOWN && pending != ActionKind.NONE) {
            activity.finish();
        }
    }
}
