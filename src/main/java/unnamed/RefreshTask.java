package unnamed;

import com.veltarix.net.app.MainActivity;

/**
 * Each second while connected: shows the traffic figures, then runs again.
 */
public final class RefreshTask implements Runnable {
    final MainActivity activity;

    public RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.updateTrafficDisplay(activity);
        MainActivity.scheduleRefresh(activity);
    }
}
