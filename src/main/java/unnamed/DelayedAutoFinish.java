package unnamed;

import android.app.Activity;

import com.veltarix.net.app.MainActivity;

/**
 * Finishes the activity after an autostart connected, unless the next action was cleared
 * meanwhile.
 */
public final class DelayedAutoFinish implements Runnable {
    final Activity activity;
    final MainActivity main;

    public DelayedAutoFinish(Activity activity, MainActivity main) {
        this.activity = activity;
        this.main = main;
    }

    @Override
    public void run() {
        if (MainActivity.getNextAction(main) != ActionKind.NONE) {
            activity.finish();
        }
    }
}
