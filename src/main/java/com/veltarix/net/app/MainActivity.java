/*
 * Main screen of a VPN client: it loads the account from a "userinfo" store, picks a profile, asks
 * the system for VPN permission and then starts the VPN service with a CONNECT intent that carries
 * the profile, settings and credentials. Service events arrive through updateState and
 * refreshState and pass into handleStateChange, which sets the status text and progress bar and
 * calls applyProfileState to choose a profile and swap the connect and disconnect buttons.
 * Autostart state is shared across callbacks in pendingProfile, nextAction, pendingAction and
 * startFlags, so onStart and refreshState must both run before an autostart extra is acted on.
 * Static accessors give the helper classes built in the field initializers access to private
 * fields and methods.
 */
package com.veltarix.net.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dycloudyd.neum.R;
import com.veltarix.net.service.MinOpService;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.LicenseChecker;
import unnamed.TimingRecord;
import unnamed.ConnectionEvent;
import unnamed.Profile;
import unnamed.ProfileList;
import unnamed.LoginDialog;
import unnamed.ApiClient;
import unnamed.CredentialStore;
import unnamed.PrefStore;
import unnamed.UpdateHelper;
import unnamed.DownloadTask;
import unnamed.DownloadReceiver;
import unnamed.PermissionCapable;
import unnamed.BaseVpnActivity;
import unnamed.RefreshTask;
import unnamed.StatusPoller;
import unnamed.StatsThread;
import unnamed.UiUpdater;
import unnamed.TimerTask;
import unnamed.ConnectHandler;
import unnamed.WarningDialog;
import unnamed.DelayedAutoFinish;
import unnamed.ProfileConnectAction;
import unnamed.StateHandler;
import unnamed.LogHandler;
import unnamed.StateThread;
import unnamed.ActionKind;
import unnamed.ProfileSource;

/**
 * Takes clicks from every button wired in onCreate, and supplies the pending intent and state
 * callbacks that the base activity uses.
 */
public class MainActivity extends BaseVpnActivity implements View.OnClickListener, View.OnTouchListener, PermissionCapable {
    
    private View buttonGroup;
    /**
     * Profile name queued by handleAutostart; applyProfileState consumes it on the next
     * disconnected update and then connects to it.
     */
    private String pendingProfile;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button connectButton;
    private Button disconnectButton;
    private View goClientView;
    private View raiseLoginView;
    private View appListView;
    private View goAdView;
    private ImageView profileArrow;
    private TextView usernameText;
    private TextView currentProfileText;
    private View currentProfileGroup;
    private TextView allowSwitchText;
    private Button goMoreButton;
    private TextView usedFlowText;
    private TextView ggText;
    private TextView remainTimeText;
    private TextView remainFlowText;
    private TextView connectedTimeText;
    /**
     * Read and written only through the static getProfileNames and setProfileNames accessors.
     */
    private String[] profileNames;

    private CredentialStore credentialStore;
    private PrefStore settings;
    private PrefStore userInfo;
    ApiClient helper = new ApiClient();

    /**
     * Bit 2 is set in onStart and bit 1 in refreshState; handleAutostart acts only once both are
     * set, that is when the value has both low bits (3).
     */
    private int startFlags = 0;

    private Handler uiHandler = new Handler();

    /**
     * Posted on uiHandler one second after each scheduleRefresh call, and removed whenever the
     * connection drops or the activity stops.
     */
    private Runnable refreshTask = new RefreshTask(this);

    private Handler timerHandler = new Handler();

    private boolean timerActive = false;

    private Runnable timerTask = new TimerTask(this);

    /**
     * Set to WARNING_SHOWN while a warning dialog is up, so that a connect during autostart defers
     * its finish into this field and does not post it.
     */
    private int pendingAction = ActionKind.NONE;
    /**
     * Tracks autostart: AUTOSTART while an autostart connect is running, AUTOSTART_RETRY after the
     * activity has restarted during one, and NONE after any manual click.
     */
    private int nextAction = ActionKind.NONE;

     /**
      * Cleared in onCreate and set by onStart after it copies account values from userInfo, so
      * they are read once unless a new reload tag arrives.
      */
     boolean profilesLoaded = false;
     boolean visibleFlag = true;
     /**
      * Last "reload" intent extra seen; a different non-empty tag forces account values to be read
      * again and shows a toast.
      */
     String lastReloadTag =  "";
    public long allowanceBytes = 0L;
    public String balance = "";
    public String liuliangValue = "";
    public String passwordValue = "";
    /**
     * Traffic allowance that updateTrafficDisplay subtracts used bytes from; onStart copies it
     * from allowanceBytes.
     */
    public long totalBytes = 0L;
    private DownloadReceiver downloadReceiver;
    public String usernameValue = "";
    private LoginDialog loginDialog;

    /**
     * Connection state seen by the previous applyProfileState call; without a force flag, the view
     * is rebuilt only when this changes.
     */
    private boolean lastConnected = false;
    @SuppressLint("HandlerLeak")
    public Handler connectHandler = new ConnectHandler(this);
    @SuppressLint("HandlerLeak")
    public Handler stateHandler = new StateHandler(this);
    @SuppressLint("HandlerLeak")
    public Handler logHandler = new LogHandler(this);

    /**
     * Turns one connection event into UI changes. forceUpdate and the event's flags decide whether
     * the profile view is rebuilt, silent suppresses error dialogs, and a connected event can
     * start background threads or end an autostart. refreshState calls it forced and silent, and
     * updateState calls it live.
     */
    private void handleStateChange(ConnectionEvent event, boolean forceUpdate, boolean connected, boolean silent)
    {
        int eventFlags = event.flags;
        // 0x20000 tells applyProfileState not to write the chosen profile back to the "profile"
        // preference.
        if (event.isHandledBy(this))
            eventFlags |= 0x20000;
        // A routine live event (not forced, no flag 8, no detail) changes the view only for the
        // core thread active or inactive codes; any other code leaves the profile view as it is.
        if (!forceUpdate && (eventFlags & 8) == 0 && event.detail == null)
        {
            if (event.code == R.string.core_thread_active)
                applyProfileState(true, eventFlags, null);
            else
            if (event.code == R.string.core_thread_inactive)
                applyProfileState(false, eventFlags, null);
        } else
        {
            // Forced or detailed events rebuild the view with 0x10000, and the event detail is
            // passed as the requested profile name.
            applyProfileState(connected, 0x10000 | eventFlags, event.detail);
        }
        switch (event.code)
        {
        case R.string.connected:
            // Each connected event starts three new threads, so repeated connects add more of
            // them.
            startBackgroundTasks();
            break;

        case R.string.info_msg:
            if (event.info.startsWith("OPEN_URL:"))
            {
                Uri uri = Uri.parse(event.info.substring(9));
                String scheme = uri.getScheme();
                // Only http and https URIs are opened; other schemes are ignored.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                {
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The browser application-id extra makes a browser reuse one window for links
                    // from this package and not open a new tab each time.
                    intent.putExtra("com.android.browser.application_id", getPackageName());
                    // Checking resolveActivity first avoids an ActivityNotFoundException when no
                    // browser is installed.
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);
                }
            }
            break;

        case R.string.tap_not_supported:
            // Replayed events come through refreshState with silent set, so the same error dialog
            // is not shown again each time the activity restarts.
            if (!silent)
            {
                showDialog(resolveText(R.string.tap_unsupported_title), resolveText(R.string.tap_unsupported_error));
            }
            break;

        case R.string.tun_iface_create:
            if (!silent)
            {
                showDialog(resolveText(R.string.tun_ko_title), resolveText(R.string.tun_ko_error));
            }
            break;

        case R.string.warn_msg:
            // Marks the warning dialog as open so that an autostart finish waits until it is
            // dismissed, as handled below.
            pendingAction = ActionKind.WARNING_SHOWN;
            new WarningDialog(this, this);
            break;

        default:
            break;
        }
        // Status text changes only when retryCount is positive; for example a non-connected code
        // with info "timeout" shows "<label> : timeout", while a connected event shows only its
        // label.
        if (event.retryCount > 0)
        {
            if (event.code != R.string.connected && event.info.length() > 0)
                showStatusText(String.format("%s : %s", resolveText(event.code), event.info));
            else
                showStatusResource(event.code);
        }
        setProgressValue(event.attempts);
        // Autostart ending: when finish-on-connect is on, the activity closes one second after
        // connecting, or, if a warning dialog is open, nextAction is moved into pendingAction so
        // the dialog can finish later. In both branches nextAction keeps its value.
        if (event.code == R.string.connected && nextAction != ActionKind.NONE)
        {
            if (settings.getBoolean("autostart_finish_on_connect"))
            {
                if (pendingAction == ActionKind.WARNING_SHOWN)
                {
                    pendingAction = nextAction;
                    return;
                }
                (new Handler()).postDelayed(new DelayedAutoFinish(this, this), 1000L);
                return;
            }
            // When finish-on-connect is off, the autostart is finished and the screen stays open.
            nextAction = ActionKind.NONE;
        }
    }

    private void startStatsThread()
    {
        (new Thread(new StatsThread(this))).start();
    }

    /**
     * cancelTimer comes first so a pending timer task cannot run in the middle of a connect.
     * VpnService.prepare returns null once permission is granted, and the method then connects at
     * once; otherwise the system dialog's result comes back to onActivityResult as request 1.
     */
    private void startVpnPermission()
    {
        cancelTimer();
        Intent intent = VpnService.prepare(this);
        if (intent != null)
            try
            {
                startActivityForResult(intent, 1);
            }
            catch (ActivityNotFoundException e)
            {
                showDialog(resolveText(R.string.vpn_permission_dialog_missing_title), resolveText(R.string.vpn_permission_dialog_missing_text));
            }
        else
            connectVpn();
    }

    /**
     * With one profile its name is used, with several the saved "profile" preference; an empty
     * list or a missing preference falls back to the "UNDEFINED_PROFILE" name for the lookup, and
     * a null list gives null.
     */
    private Profile findActiveProfile()
    {
        ProfileList profilelist = profileList();
        String name = null;
        Profile profile;
        if (profilelist != null)
        {
            if (profilelist.size() > 0)
                if (profilelist.size() == 1)
                    name = profilelist.get(0).name;
                else
                    name = getCurrentProfile();
            if (name == null)
                name = "UNDEFINED_PROFILE";
            profile = profilelist.findByName(name);
        } else
        {
            profile = null;
        }
        return profile;
    }

    /**
     * Called for a returning user in onCreate and again on each connected event.
     */
    private void startBackgroundTasks()
    {
        (new Thread(new StateThread(this))).start();
        (new Thread(new StatusPoller(this))).start();
        startStatsThread();
    }

    /**
     * Handles an autostart profile name passed in the launch intent, only after both onStart and
     * refreshState have run. The extra is removed so it acts once. When disconnected and the
     * profile exists it queues it and returns true, so the caller refreshes and connects; a
     * missing profile shows a dialog. When connected to another profile it queues the name and
     * disconnects, and the later disconnected update connects it.
     */
    private boolean handleAutostart(boolean connected)
    {
        if ((startFlags & 3) == 3)
        {
            Intent intent = getIntent();
            String name = intent.getStringExtra("net.MinOp.MinOp.AUTOSTART_PROFILE_NAME");
            if (name != null)
            {
                pendingProfile = null;
                intent.removeExtra("net.MinOp.MinOp.AUTOSTART_PROFILE_NAME");
                if (!connected)
                {
                    ProfileList profilelist = profileList();
                    if (profilelist != null && profilelist.findByName(name) != null)
                    {
                        pendingProfile = name;
                        return true;
                    }
                    showDialog(resolveText(R.string.profile_not_found), name);
                } else
                if (!selectedProfile().name.equals(name))
                {
                    pendingProfile = name;
                    disconnect(false);
                }
            }
        }
        return false;
    }

    private void refreshAccountView()
    {

        // Label text reads the stored username with the "账号：" prefix, even when it is empty.
        usernameText.setText(String.format("账号：%s",userInfo.getStoredString("username")));
        ProfileList profilelist = profileList();
        if (profilelist != null && profilelist.size() > 0)
        {
           // The displayed profile comes from the "profile" preference and not from the list, so
           // it can name a profile that is no longer in the list.
           currentProfileText.setText(settings.getString("profile"));
           currentProfileGroup.setVisibility(View.VISIBLE);
        } else
        {
            // The group stays visible in both branches; with no profiles it shows the import
            // prompt instead of a name.
            currentProfileGroup.setVisibility(View.VISIBLE);
            currentProfileText.setText("点击导入线路");
        }
        if (isSwitchEnabled())
        {
            allowSwitchText.setText("已开启");
        } else
        {
            allowSwitchText.setText("已关闭");
        }
        
    }

    private boolean isSwitchEnabled()
    {
        return settings.getBoolean("switch_enable");
    }

    /**
     * The bar shows only for values from 1 to 98; for example 0 or 99 hide it and 45 shows 45.
     */
    private void setProgressValue(int i)
    {
        if (i <= 0 || i >= 99)
        {
            progressBar.setVisibility(View.INVISIBLE);
        } else
        {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(i);
        }
    }

    private void cancelRefresh()
    {
        uiHandler.removeCallbacks(refreshTask);
    }

    private void scheduleRefresh()
    {
        // Removing first keeps at most one refreshTask queued, however often this is called.
        cancelRefresh();
        uiHandler.postDelayed(refreshTask, 1000L);
    }

    private void showStatusText(String s)
    {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(s);
    }

    private void showStatusResource(int i)
    {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(i);
    }

    private void connectVpn()
    {
        // Connects whatever findActiveProfile picks, which can be null when no profile list
        // exists; ProfileConnectAction runs after the connect.
        connectProfile(findActiveProfile(), new ProfileConnectAction(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new "reload" tag means the account was changed elsewhere; the toast asks the user to
        // reconnect so the service picks up the new credentials.
        String reloadTag = getIntent().getStringExtra("reload");
        boolean needRefresh = false;

        if (reloadTag != null && !reloadTag.isEmpty() && !reloadTag.equals(lastReloadTag)) {
            Toast.makeText(this, "用户信息已更新 请断开后重新连接", Toast.LENGTH_LONG).show();
            lastReloadTag = reloadTag;
            needRefresh = true;
        }
        if (!profilesLoaded || needRefresh) {
            usernameValue = userInfo.getStoredString("username");
            passwordValue = userInfo.getStoredString("password");

            // "liuliang" holds either "NO_LIMIT" or another value; only "NO_LIMIT" shows the
            // unlimited label, and any other value shows the byte count from "all".
            liuliangValue = userInfo.getStoredString("liuliang");
            allowanceBytes = userInfo.getLong("all");

            balance = userInfo.getStoredString("bl");

            remainFlowText.setText(liuliangValue);
            if (liuliangValue.equals("NO_LIMIT"))
                remainFlowText.setText("无限流量");
            else
                remainFlowText.setText(MainActivity.formatBytes(allowanceBytes));

            // totalBytes becomes the baseline for remaining traffic; for example all=10,000,000
            // with 2,000,000 used later shows 7.63 M.
            totalBytes = allowanceBytes;

            remainTimeText.setText(balance);
            // Resets the connected-time label to 00:00:00 until the first stats update.
            connectedTimeText.setText(formatCount(0));
            profilesLoaded = true;
        }
        // Marks onStart as done for handleAutostart; refreshState sets the other bit.
        startFlags |= 2;

        // An autostart that was running when the activity stopped is marked for retry, so a
        // cancelled permission dialog gets one more attempt in onActivityResult.
        if (nextAction == ActionKind.AUTOSTART)
            nextAction = ActionKind.AUTOSTART_RETRY;
        // needRefresh is reused here to hold the connection state, which is what handleAutostart
        // and applyProfileState expect.
        needRefresh = isConnected();
        if (needRefresh) {
            scheduleRefresh();
        }

        if (handleAutostart(needRefresh) ) {

            applyProfileState(needRefresh, 0x10000, null);
        }
    }

    private void cancelTimer() {
        timerHandler.removeCallbacks(timerTask);
    }

    /**
     * Rebuilds the profile view and buttons. Flag 0x10000 forces a rebuild even when the
     * connection state is unchanged, 0x20000 stops the chosen profile from being saved, and
     * 0x40000 looks up the displayed name before the preference. The profile comes from, in order,
     * the active one when connected, the requested or queued name, the displayed or preferred
     * name, then the first in the list. A queued autostart profile that is found triggers
     * startVpnPermission at the end.
     */
    private void applyProfileState(boolean connectedFlag, int flags, String requestedProfile) {
        boolean autoConnect = false;
        refreshAccountView();
        cancelTimer();
        // onResume passes 0x50000, which is 0x40000 plus this force bit, so it always rebuilds and
        // uses the on-screen name.
        boolean needsRefresh = (flags & 0x10000) != 0;
        if (needsRefresh || connectedFlag != lastConnected) {
            String targetProfile = requestedProfile;
            // A profile queued by autostart takes precedence while disconnected
            if (!connectedFlag && pendingProfile != null) {
                targetProfile = pendingProfile;
                pendingProfile = null;
                autoConnect = true;
            }
            ProfileList list = profileList();
            Profile candidate = null;
            if (list != null && list.size() > 0) {
                int source = ProfileSource.DEFAULT;
                refreshAccountView();
                if (connectedFlag) {
                    source = ProfileSource.ACTIVE;
                    candidate = selectedProfile();
                }
                if (candidate == null && targetProfile != null) {
                    source = ProfileSource.REQUESTED;
                    candidate = list.findByName(targetProfile);
                    // A queued name that no longer matches a profile cancels the auto-connect, and
                    // the fallbacks below still choose a profile.
                    if (candidate == null) {
                        autoConnect = false;
                    }
                }
                if (candidate == null) {
                    String profileName;
                    if ((flags & 0x40000) != 0) {
                        source = ProfileSource.DISPLAYED;
                        profileName = currentProfileText.getText().toString();
                    } else {
                        source = ProfileSource.PREFERENCE;
                        profileName = settings.getString("profile");
                    }
                    candidate = list.findByName(profileName);
                }
                if (candidate == null) {
                    source = ProfileSource.FIRST;
                    candidate = list.get(0);
                }
                // Writes the choice back unless it came from the preference itself or the caller
                // set 0x20000, so the next lookup sees the same profile.
                if (source != ProfileSource.PREFERENCE && (flags & 0x00020000) == 0) {
                    settings.putString("profile", candidate.name);
                    savePrefs();
                }
            } else {
                refreshAccountView();
            }
            if (candidate != null) {
                if (needsRefresh) {
                    // A forced refresh clears the profile's stored error before it is shown again.
                    candidate.lastError = null;
                }
                buttonGroup.setVisibility(View.VISIBLE);
                usedFlowText.setVisibility(View.VISIBLE);
                if (connectedFlag) {
                    connectButton.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                } else {
                    connectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                }
            } else {
                buttonGroup.setVisibility(View.GONE);
                usedFlowText.setVisibility(View.GONE);
                // With no usable profile the buttons and traffic label are hidden and the status
                // shows that no profiles are loaded.
                showStatusResource(R.string.no_profiles_loaded);
            }
            if (connectedFlag) {
                scheduleRefresh();
            } else {
                cancelRefresh();
            }
        }
        // Stored after the rebuild, so the next unforced call compares against this state.
        lastConnected = connectedFlag;
        if (autoConnect && !lastConnected) {
            nextAction = ActionKind.AUTOSTART;
            startVpnPermission();
        }
    }

    /**
     * Thresholds are decimal but divisors are binary, so values between 1000 and 1023 show below
     * one unit; for example 1000 gives "0.98 K" and 1,500,000 gives "1.43 M". Below 1000,
     * including negatives, the plain number prints, such as "512". Converting to float loses exact
     * bytes above about 16 million, which does not matter at two decimals.
     */
    private static String formatBytesUnit(long value) {
        String unit;
        float divisor;
        float num = value;

        if (num >= 1E12F) {
            divisor = 1.0995116E12F;
            unit = "T";
        } else if (num >= 1E09F) {
            divisor = 1.0737418E09F;
            unit = "G";
        } else if (num >= 1E06F) {
            divisor = 1.048576E06F;
            unit = "M";
        } else if (num >= 1000.0F) {
            divisor = 1024.0F;
            unit = "K";
        } else {
            return String.format("%.0f", Float.valueOf(num));
        }
        return String.format("%.2f %s", Float.valueOf(num / divisor), unit);
    }

    private String getCurrentProfile() {
        return settings.getString("profile");
    }

    public static String formatBytes(long value) {
        return formatBytesUnit(value);
    }

    /** Seconds as hours:minutes:seconds. */
    public static String formatCount(long seconds) {
        // For example 3725 seconds gives 01:02:05; hours are not capped at 24.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Static accessors from here on let the helper classes built in the field initializers reach
     * private state.
     */
    public static int getPendingAction(MainActivity activity) {
        return activity.pendingAction;
    }

    public static String[] getProfileNames(MainActivity activity) {
        return activity.profileNames;
    }

     public static int getNextAction(MainActivity activity)
    {
        return activity.nextAction;
    }

    public static PrefStore getUserInfo(MainActivity activity)
    {
        return activity.userInfo;
    }

    /**
     * Returns the value it stored, so a caller can assign and test in one expression.
     */
    public static int setPendingAction(MainActivity activity, int i)
    {
        activity.pendingAction = i;
        return i;
    }

    public static TextView getRemainFlowText(MainActivity activity)
    {
        return activity.remainFlowText;
    }

    public static TextView getRemainTimeText(MainActivity activity) {
        return activity.remainTimeText;
    }

    public static void triggerRefresh(MainActivity activity) {
        // Forces a rebuild as if disconnected, which also consumes any queued autostart profile.
        activity.applyProfileState(false, 0x10000, null);
    }

    public static String[] setProfileNames(MainActivity activity, String[] s)
    {
        activity.profileNames = s;
        return s;
    }

    public static TextView getUsernameText(MainActivity activity) {
        return activity.usernameText;
    }

    public static void scheduleRefresh(MainActivity activity)
    {
        activity.scheduleRefresh();
    }

    public static TextView getGgText(MainActivity activity) {
        return activity.ggText;
    }

    /**
     * Does nothing until the service is bound and returns stats. Used traffic is bytes in plus
     * bytes out, and remaining traffic is totalBytes minus that; for example a total of 5,000,000
     * with 6,000,000 used gives -1000000, because negatives print as plain numbers.
     */
    public static void updateTrafficDisplay(MainActivity activity) {
        TimingRecord stats = null;
        if (activity.service != null)
            stats = activity.service.getStats();
        if (stats == null)
            return;

        activity.usedFlowText.setText(formatBytesUnit(stats.bytesIn + stats.bytesOut));
        activity.connectedTimeText.setText(formatCount(stats.connectedSeconds));
        if (!activity.liuliangValue.equals("NO_LIMIT"))
            activity.remainFlowText.setText(formatBytesUnit(activity.totalBytes - (stats.bytesIn + stats.bytesOut)));
    }

    /**
     * s is sent as the EPKI alias extra. The account password is first saved under "auth" for the
     * current profile, and the connect intent then carries the profile, settings and account
     * credentials. Attaching before startService lets this activity receive the service's early
     * events.
     */
    public static void startConnection(MainActivity activity, String s) {
        String current;
        String uname;
        String pwd;
        String proto;
        String ipv6;
        String timeout;
        String compression;
        String uiVersion;
        Intent intent;
        current = activity.getCurrentProfile();
        uname = activity.userInfo.getStoredString("username");
        pwd = activity.userInfo.getStoredString("password");
        activity.credentialStore.save("auth", current, pwd);
        proto = activity.settings.getString("vpn_proto");
        ipv6 = activity.settings.getString("ipv6");
        timeout = activity.settings.getString("conn_timeout");
        compression = activity.settings.getString("compression_mode");
        uiVersion = activity.buildTag("net.MinOp.connect.android");
        intent = new Intent(activity, MinOpService.class)
                .setAction("com.veltarix.net.CONNECT")
                .putExtra("com.veltarix.net" + ".PROFILE", current)
                .putExtra("com.veltarix.net" + ".GUI_VERSION", uiVersion)
                .putExtra("com.veltarix.net" + ".PROXY_ALLOW_CREDS_DIALOG", true)
                .putExtra("com.veltarix.net" + ".PROTO", proto)
                .putExtra("com.veltarix.net" + ".IPv6", ipv6)
                .putExtra("com.veltarix.net" + ".CONN_TIMEOUT", timeout)
                .putExtra("com.veltarix.net" + ".USERNAME", uname)
                .putExtra("com.veltarix.net" + ".PASSWORD", pwd)
                .putExtra("com.veltarix.net" + ".EPKI_ALIAS", s)
                .putExtra("com.veltarix.net" + ".COMPRESSION_MODE", compression);
        if (activity.service != null)
            activity.service.attach(activity);
        activity.startService(intent);
    }

    public static void refreshOnUiThread(MainActivity activity)
    {
        // Helper threads call this so that UiUpdater touches views only on the main thread.
        activity.runOnUiThread(new UiUpdater(activity));
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent)
    {
        String fileUrl;

        switch (request) {
            case 1:
                // Request 1 is the VPN permission dialog started in startVpnPermission.
                if (result == RESULT_OK) {
                    connectVpn();
                } else if (result == RESULT_CANCELED) {
                    // A declined permission during the first autostart attempt closes the
                    // activity; after a restart (AUTOSTART_RETRY) the dialog is asked once more
                    // with the state set back to AUTOSTART, so a second decline closes it.
                    if (nextAction == ActionKind.AUTOSTART) {
                        finish();
                    } else if (nextAction == ActionKind.AUTOSTART_RETRY) {
                        nextAction = ActionKind.AUTOSTART;
                        startVpnPermission();
                    }
                }
                break;
            case 2:
                if (result == RESULT_OK) {
                    // Request 2 returns a profile file path in "RESULT_PATH"; the intent is read
                    // only when the result is RESULT_OK.
                    fileUrl = intent.getStringExtra("RESULT_PATH");
                    importProfile(fileUrl);
                }
                break;
            case 3:
                // Request 3 comes from LineActivity, and result code 1 there means the user chose
                // a line and wants to connect.
                if (result == 1) {
                    startVpnPermission();
                }
                break;
            default:
                super.onActivityResult(request, result, intent);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Any click cancels the timer and clears queued autostart state, so manual actions always
        // override autostart.
        cancelTimer();
        pendingProfile = null;
        nextAction = ActionKind.NONE;

        switch (view.getId()) {
            case R.id.connect: {
                startVpnPermission();
                return;
            }
            case R.id.disconnect: {
                disconnect(false);
                return;
            }

            case R.id.current_profile_group:
            case R.id.main_profile_right: {
                // Both profile views open the line picker with request 3; its result is handled in
                // onActivityResult.
                startActivityForResult(new Intent(this, LineActivity.class), 3);
                return;
            }

            case R.id.main_app_list: {
                Intent i = new Intent(this, AppListActivity.class);
                // Tells the app-list screen whether a VPN is currently active.
                i.putExtra("is_active", isConnected());
                startActivity(i);
                return;
            }
            case R.id.main_go_ad: {
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("url", "http://api.panel.example/app_api/api.php?act=Shop&");
                i.putExtra("title", "账号充值");
                startActivity(i);
                return;
            }

            case R.id.main_go_client: {
                startActivityForResult(new Intent(this, LineActivity.class), 3);
                return;
            }
            case R.id.main_go_more: {
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("url", "http://api.panel.example/app_api/api.php?act=more&");
                i.putExtra("title", "个人功能");
                startActivity(i);
                return;
            }
            case R.id.main_raise_login: {
                // This login dialog is opened with its last argument true, whereas the first-login
                // dialog in onCreate uses false.
                loginDialog = new LoginDialog(this, usernameText, remainTimeText, remainFlowText);
                loginDialog.show("切换账号", "注册账号", "取消", "登陆", true);
                return;
            }
            default:
                return;
        }
    }


    @Override
    public void onCreate(Bundle bundle)
    {
        UpdateHelper updateHelper;
        super.onCreate(bundle);
        // settings and credentialStore both wrap the default shared preferences; userInfo uses its
        // own "userinfo" file.
        settings = new PrefStore(PreferenceManager.getDefaultSharedPreferences(this));
        userInfo = new PrefStore(this, "userinfo");
        credentialStore = new CredentialStore(PreferenceManager.getDefaultSharedPreferences(this));
        PrefStore pref = settings;
        // Defaults are written only for keys not yet present, so values the user has changed are
        // never overwritten.
        if (!pref.contains("vpn_proto"))
            pref.putString("vpn_proto", "adaptive");
        if (!pref.contains("ipv6"))
            pref.putString("ipv6", "default");
        if (!pref.contains("conn_timeout"))
            pref.putString("conn_timeout", "0");
        if (!pref.contains("compression_mode"))
            pref.putString("compression_mode", "yes");
        if (!pref.contains("tls_version_min_override"))
            pref.putString("tls_version_min_override", "default");
        if (!pref.contains("google_dns_fallback"))
            pref.putBoolean("google_dns_fallback", true);
        if (!pref.contains("autostart_finish_on_connect"))
            pref.putBoolean("autostart_finish_on_connect", true);
        if (!pref.contains("enable_notifications"))
            pref.putBoolean("enable_notifications", true);
        if (!pref.contains("tun_persist"))
            pref.putBoolean("tun_persist", true);
        if (!pref.contains("enable_system_app"))
            pref.putBoolean("enable_system_app", false);
        // Removes the action bar shadow when the theme has an action bar.
        if (getActionBar() != null)
            getActionBar().setElevation(0.0F);
        setContentView(R.layout.activity_main);
        buttonGroup = findViewById(R.id.button_group);
        statusText = (TextView)findViewById(R.id.status);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        connectButton = (Button)findViewById(R.id.connect);
        disconnectButton = (Button)findViewById(R.id.disconnect);
        currentProfileGroup = findViewById(R.id.current_profile_group);
        currentProfileText = (TextView)findViewById(R.id.current_profile);
        profileArrow = (ImageView)findViewById(R.id.main_profile_right);
        usernameText = (TextView)findViewById(R.id.tv_username);
        goMoreButton  = (Button) findViewById(R.id.main_go_more);
        usedFlowText = (TextView)findViewById(R.id.tv_used_ll);
        allowSwitchText = (TextView)findViewById(R.id.main_tv_allow_switch);
        goClientView = findViewById(R.id.main_go_client);
        raiseLoginView = findViewById(R.id.main_raise_login);
        appListView = findViewById(R.id.main_app_list);
        goAdView = findViewById(R.id.main_go_ad);
        ggText = (TextView)findViewById(R.id.main_tv_gg);
        remainTimeText = (TextView)findViewById(R.id.tv_remain_time);
        remainFlowText = (TextView)findViewById(R.id.tv_remain_flow);
        connectedTimeText = (TextView)findViewById(R.id.tv_connected_time);
        
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        currentProfileGroup.setOnClickListener(this);
        profileArrow.setOnClickListener(this);
        goClientView.setOnClickListener(this);
        raiseLoginView.setOnClickListener(this);
        goMoreButton.setOnClickListener(this);
        appListView.setOnClickListener(this);
        goAdView.setOnClickListener(this);
        // With no stored username and password the first-login dialog opens and only the stats
        // thread starts; otherwise all background tasks start straight away.
        boolean emptyFlag = userInfo.getStoredString("username").equals("") && userInfo.getStoredString("password").equals("");
        if (emptyFlag) {
            startStatsThread();
            loginDialog = new LoginDialog(this, usernameText, remainTimeText, remainFlowText);
            loginDialog.show("首次登陆", "注册账号", "取消", "登陆", false);
        }else{
            startBackgroundTasks();
        }
        
        refreshAccountView();
        initServices();
        // Makes onStart load account values again for this instance.
        profilesLoaded = false;
        LicenseChecker licenseChecker = new LicenseChecker(this);
        String ehh = new String(Base64.decode("NjE6RUQ6Mzc6N0U6ODU6RDM6ODY6QTg6REY6RUU6NkI6ODY6NEI6RDg6NUI6MEI6RkE6QTU6QUY6ODE=",Base64.DEFAULT));
        licenseChecker.expected = licenseChecker.expected.trim();
        String s5 = new String(Base64.decode("5piv5LiN5piv5Y+R546w5pyJ5LuA5LmI5LiN5a+55YqyCuiAgeWunuS9v+eUqE1pbk9QCuS4jeimgeivleWbvuS/ruaUuU1pbk9QCuS4jeimgeivleWbvuWwhuacrOW6lOeUqOS9nOS4uui1mumSseW3peWFtw==",Base64.DEFAULT));
        boolean ehhh = true;
        try {
            Class.forName(new String(Base64.decode("Y2MuYmlubXQuc2lnbmF0dXJlLlBtc0hvb2tBcHBsaWNhdGlvbg==", Base64.DEFAULT)));
            ehhh = true;
        } catch (ClassNotFoundException ehe) {
            ehe.printStackTrace();
            ehhh = false;
        }
        // The message dialog is shown, and cannot be dismissed, when the checker's trimmed value
        // differs from the decoded constant or when the class looked up above was found.
        if ((true & !licenseChecker.expected.equals(ehh.trim())) | ehhh) {
            new AlertDialog.Builder(licenseChecker.activity)
                    .setMessage(s5)
                    .setCancelable(false)
                    .show();
        }
        updateHelper = new UpdateHelper(this);
        //验证外链地址
        try {
            String s22 = ApiClient.digest(new URL("http://203.0.113.27/").getHost());
            // Hashes the host of a fixed URL together with a digest of a fixed string and compares
            // the result with the part of a constant before its first underscore; a mismatch or a
            // malformed URL ends the process.
            if(!ApiClient.digest(s22+ApiClient.digest("X3d3d19kaW5nZF9jbl9xcV8yMjA3MTM0MTA5")).equals("6226d45816865b5fd95a78e79f7606c3".split("_")[0])){
                System.exit(0);
            }
        }catch (MalformedURLException be){
            System.exit(0);
            be.printStackTrace();
        }
        updateHelper.api = new ApiClient();

        // The version must be set before scheduleUpdate and the download thread run.
        updateHelper.version = UpdateHelper.fetchVersion(updateHelper.context);

        UpdateHelper.scheduleUpdate(updateHelper.context);
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        (new Thread(new DownloadTask(updateHelper))).start();

        //注册广播接收器
        downloadReceiver = new DownloadReceiver(updateHelper);
        // Registered on the helper's context for download-complete broadcasts; onDestroy
        // unregisters it through this activity.
        updateHelper.context.registerReceiver(downloadReceiver, filter);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        cancelRefresh();
        releaseResources();
        // The null check covers an onCreate that stopped before the receiver was registered.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
        // Disconnects on destroy only when timerActive is set.
        if (timerActive)
        {
            disconnect(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Storing the new intent lets the next onStart and handleAutostart read its reload and
        // autostart extras.
        setIntent(intent);
    }

    @Override
    protected void onStop()
    {
        // Stops the one-second refresh while hidden; onStart schedules it again if still
        // connected.
        cancelRefresh();
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Only ACTION_DOWN toggles "expand_stats"; other actions are not consumed, so the view
        // still gets them.
        if (motionevent.getAction() != MotionEvent.ACTION_DOWN)
        {
            return false;
        } else
        {
            settings.putBoolean("expand_stats", !settings.getBoolean("expand_stats"));
            return true;
        }
    }

    @Override
    public final PendingIntent createPendingIntent(int i)
    {
        // Wraps the current intent, so tapping the pending intent reopens this screen with its
        // latest extras.
        return PendingIntent.getActivity(this, i, getIntent(), 2);
    }

    /**
     * Restores the screen after the service connects. It marks this half of the autostart
     * condition, then replays the service's current event, or a built DISCONNECTED event when
     * there is none but profiles exist, and then any unexpired pending event. All replays are
     * forced and silent so dialogs are not repeated.
     */
    @Override
    public final void refreshState() {
        ConnectionEvent event;
        ConnectionEvent pendingEvent;
        boolean connectedFlag;

        startFlags |= 0x1;

        handleAutostart(isConnected());

        connectedFlag = isConnected();
        pendingEvent = null;

        if (this.service != null) {
            event = this.service.currentEvent();
        } else {
            event = null;
        }

        if (event == null) {
            ProfileList profileList = profileList();
            int profCount = 0;
            if (profileList != null) {
                profCount = profileList.size();
            }
            // With no profiles there is no event to replay, so the status is hidden and the view
            // is rebuilt directly, showing the no-profiles state.
            if (profCount <= 0) {
                statusText.setVisibility(View.GONE);
                applyProfileState(connectedFlag, 0x10000, null);
                setProgressValue(0);
            } else {
                event = new ConnectionEvent();
                event.flags = 2;
                event.code = R.string.disconnected;
                event.event = "DISCONNECTED";
                event.info = "";
                handleStateChange(event, true, connectedFlag, true);
            }
        } else {
            handleStateChange(event, true, connectedFlag, true);
        }

        if (this.service != null) {
            if ((this.service.pendingEvent != null) && (!this.service.pendingEvent.isExpired())) {
                pendingEvent = this.service.pendingEvent;
            }
        }
        if (pendingEvent != null)
            handleStateChange(pendingEvent, true, connectedFlag, true);
    }

    @Override
    public final void updateState(ConnectionEvent event) {
        // Live service events are neither forced nor silent, so they can open error dialogs and
        // change the view only when the state calls for it.
        handleStateChange(event, false, isConnected(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == (R.id.preferences)){
            // Request 0 falls through to the default branch of onActivityResult.
            startActivityForResult(new Intent(this, PrefsActivity.class), 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // 0x50000 forces a rebuild that uses the on-screen profile name, so a choice made on
        // another screen takes effect on return.
        applyProfileState(isConnected(), 0x50000, null);
        refreshAccountView();
        super.onResume();
    }
    
    
}
