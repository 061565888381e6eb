package unnamed;

import com.veltarix.net.app.MainActivity;

/**
 * When the timer fires, the main screen is shown anew as disconnected.
 */
public final class TimerTask implements Runnable {
    final MainActivity activity;

    public TimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.triggerRefresh(activity);
    }
}
