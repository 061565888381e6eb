package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltarix.net.app.MainActivity;

/**
 * Shows the account and the current line anew once the background threads have them.
 */
public final class StateHandler extends Handler {
    final MainActivity activity;

    public StateHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity.refreshOnUiThread(activity);
    }
}
