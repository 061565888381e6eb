/*
 * On a background thread, takes the "gg" answer's content and sends it to connectHandler. A
 * missing content field or any request failure sends a fixed toast text to logHandler instead.
 */
package unnamed;

import com.veltarix.net.app.MainActivity;

/**
 * Fetches the panel's notice and hands it to connectHandler for main_tv_gg.
 */
public final class StatsThread implements Runnable {
    final MainActivity activity;

    public StatsThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String notice = new ApiClient().request("gg").getString("content");
            activity.connectHandler.obtainMessage(0, notice).sendToTarget();
        } catch (Exception e) {
            activity.logHandler.obtainMessage(0, "公告获取失败").sendToTarget();
        }
    }
}
