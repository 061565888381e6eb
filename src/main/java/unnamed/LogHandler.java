/*
 * Bound to the main looper, so the toast is shown on the UI thread whichever thread sends the
 * message. A null obj is shown as the text "null".
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.veltarix.net.app.MainActivity;

/**
 * Shows the panel's message it is given as a toast.
 */
public final class LogHandler extends Handler {
    final MainActivity activity;

    public LogHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
    }
}
