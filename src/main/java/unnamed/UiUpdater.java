/*
 * Copies the account held in userinfo into the activity's fields. It then writes the username,
 * balance and remaining traffic into the three main-screen TextViews, so it has to run where views
 * may be changed.
 */
package unnamed;

import com.veltarix.net.app.MainActivity;

/**
 * On the UI thread: shows the account in userinfo on the main screen.
 */
public final class UiUpdater implements Runnable {
    final MainActivity activity;

    public UiUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PrefStore userInfo = MainActivity.getUserInfo(activity);
        activity.usernameValue = userInfo.getStoredString("username");
        activity.passwordValue = userInfo.getStoredString("password");
        activity.liuliangValue = userInfo.getStoredString("liuliang");
        activity.allowanceBytes = userInfo.getLong("all");
        // totalBytes is reset to the allowance on every run, so both start equal.
        activity.totalBytes = activity.allowanceBytes;
        activity.balance = userInfo.getStoredString("bl");
        MainActivity.getUsernameText(activity).setText(String.format("账号：%s", activity.usernameValue));
        MainActivity.getRemainTimeText(activity).setText(activity.balance);
        // A liuliang of NO_LIMIT shows the unlimited label. Otherwise allowanceBytes is formatted,
        // e.g. 10737418240 shows as 10.00 G.
        MainActivity.getRemainFlowText(activity).setText(activity.liuliangValue.equals("NO_LIMIT")
                ? "无限流量" : MainActivity.formatBytes(activity.allowanceBytes));
    }
}
