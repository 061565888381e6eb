package unnamed;

import com.veltarix.net.app.MainActivity;

/**
 * Starts the connection once the profile is ready, with the key alias it needs (or null).
 */
public final class ProfileConnectAction {
    final MainActivity activity;

    public ProfileConnectAction(MainActivity activity) {
        this.activity = activity;
    }

    public void run(String alias) {
        MainActivity.startConnection(activity, alias);
    }
}
