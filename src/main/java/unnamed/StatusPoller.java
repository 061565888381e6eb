package unnamed;

import com.veltarix.net.app.MainActivity;

import org.json.JSONArray;

/**
 * Fetches the names of the panel's lines into the main screen's profile names, then has
 * stateHandler show the screen anew.
 */
public final class StatusPoller implements Runnable {
    final MainActivity activity;

    public StatusPoller(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            JSONArray lines = new ApiClient().request("line").getJSONArray("lines");
            String[] names = new String[lines.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = lines.getJSONObject(i).getString("name");
            }
            MainActivity.setProfileNames(activity, names);
            activity.stateHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            activity.logHandler.obtainMessage(0, "线路获取失败").sendToTarget();
        }
    }
}
