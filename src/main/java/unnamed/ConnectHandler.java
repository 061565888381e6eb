/*
 * A main-looper Handler, so handleMessage runs on the UI thread. The message's obj goes through
 * String.valueOf, so a null shows as "null".
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltarix.net.app.MainActivity;

/**
 * Shows the notice it is given in main_tv_gg.
 */
public final class ConnectHandler extends Handler {
    final MainActivity activity;

    public ConnectHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity.getGgText(activity).setText(String.valueOf(msg.obj));
    }
}
