/*
 * Runs on a background thread. It sends the stored username and password to the panel's "info"
 * action and, on success, rewrites userinfo from the answer and asks the activity to redraw
 * through refreshOnUiThread. Each failure becomes a toast through logHandler, which posts it to
 * the main looper.
 */
package unnamed;

import com.veltarix.net.app.MainActivity;

import org.json.JSONObject;

/**
 * Fetches the stored account's figures into userinfo, then shows them through UiUpdater; a
 * refused account's message goes to logHandler.
 */
public final class StateThread implements Runnable {
    final MainActivity activity;

    public StateThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PrefStore userInfo = MainActivity.getUserInfo(activity);
        try {
            JSONObject answer = new ApiClient().request("info", "username", userInfo.getStoredString("username"),
                    "password", userInfo.getStoredString("password"));
            if (!"success".equals(answer.optString("status"))) {
                // A refused account leaves userinfo as it was, and the panel's msg is shown.
                activity.logHandler.obtainMessage(0, answer.optString("msg")).sendToTarget();
                return;
            }
            storeAccount(userInfo, answer);
            MainActivity.refreshOnUiThread(activity);
        } catch (Exception e) {
            activity.logHandler.obtainMessage(0, "账号信息获取失败").sendToTarget();
        }
    }

    /** Keeps a panel answer's account in userinfo. */
    static void storeAccount(PrefStore userInfo, JSONObject answer) {
        // The opt* getters turn missing fields into empty strings or 0, so even a partial answer
        // overwrites all five stored values.
        userInfo.putString("username", answer.optString("username"));
        userInfo.putString("password", answer.optString("password"));
        userInfo.putString("liuliang", answer.optString("liuliang"));
        userInfo.putLong("all", answer.optLong("all"));
        userInfo.putString("bl", answer.optString("bl"));
    }
}
