/*
 * Runs the VPN connection as a VpnService. Each start command with an action goes to a
 * MinOpTaskRunnable on a new thread. handleAction stops any running client and, for a connect,
 * reads the named profile file into a config, builds a client whose events come back through
 * onCoreEvent, and starts the connection on its own thread. Every event becomes a ConnectionEvent,
 * is kept as the latest, and is passed to the attached PendingIntentProvider if there is one. The
 * thread field marks a running connection and clientActive an established one.
 */
package com.veltarix.net.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.dycloudyd.neum.R;
import com.veltarix.net.n.ClientAPI_Config;
import com.veltarix.net.n.ClientAPI_Event;
import com.veltarix.net.n.ClientAPI_MinOpClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.ConfiguredSession;
import unnamed.ConnectionEvent;
import unnamed.ConnectivityReceiver;
import unnamed.MinOpStartRunnable;
import unnamed.MinOpTaskRunnable;
import unnamed.PendingIntentProvider;
import unnamed.PrefStore;
import unnamed.Profile;
import unnamed.ProfileList;
import unnamed.ServiceBinder;
import unnamed.TimingRecord;

/**
 * The VPN service: connects the imported profiles through the VPN core and hands its events to
 * the attached activity.
 */
public class MinOpService extends VpnService {
    public static final String ACTION_CONNECT = "com.veltarix.net.CONNECT";
    public static final String ACTION_DISCONNECT = "com.veltarix.net.DISCONNECT";
    private static final String EXTRA = "com.veltarix.net";

    public ClientAPI_MinOpClient client;
    /**
     * Volatile because the connection thread writes it while getStats, resume and bound activities
     * read it from other threads.
     */
    public volatile boolean clientActive;
    /**
     * Holds the last fatal event until the next connect clears it.
     */
    public ConnectionEvent pendingEvent;
    public Profile currentProfile;
    /**
     * Volatile so a reader on another thread sees the newest event posted from the core's
     * callbacks.
     */
    private volatile ConnectionEvent lastEvent;
    private volatile Thread thread;
    private PrefStore preferences;
    private PendingIntentProvider provider;
    private ConnectivityReceiver receiver;
    private long connectedAt;

    public static File profileDir(Context context) {
        return new File(context.getFilesDir(), "profiles");
    }

    public static PrefStore getPreferences(MinOpService service) {
        return service.preferences;
    }

    /** True while a connection runs, connected or not yet. */
    public static boolean isRunning(MinOpService service) {
        return service.thread != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new PrefStore(PreferenceManager.getDefaultSharedPreferences(this));
        // The receiver stays registered for the service's whole life and is removed in onDestroy.
        receiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (client != null) {
            client.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // Runs off the main thread because a connect reads files and stopClient may wait up to
            // five seconds.
            new Thread(new MinOpTaskRunnable(this, intent.getAction(), intent)).start();
        }
        // If the process is killed, the system doesn't restart the service on its own.
        return START_NOT_STICKY;
    }

    /** The imported profile files, evaluated. */
    public ProfileList profileList() {
        ProfileList list = new ProfileList();
        File dir = profileDir(this);
        // list returns null when the directory doesn't exist yet, which yields an empty list.
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                // A file that can't be read is skipped instead of ending the scan.
                try {
                    String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
                    list.add(new ConfiguredSession(this, name, null, ClientAPI_MinOpClient.eval_config_static(text)));
                } catch (IOException ignored) {
                }
            }
        }
        return list;
    }

    public static void handleAction(final MinOpService service, String action, Intent intent) throws IOException {
        if (ACTION_DISCONNECT.equals(action)) {
            service.stopClient();
        } else if (ACTION_CONNECT.equals(action)) {
            // Any earlier connection is stopped first, even when the requested profile turns out
            // to be missing.
            service.stopClient();
            // String.valueOf turns a missing extra into the text "null", so the lookup then
            // searches for a profile named "null".
            Profile profile = service.profileList().findByName(String.valueOf(intent.getStringExtra(EXTRA + ".PROFILE")));
            if (profile == null) {
                service.post(service.newEvent("ERROR", "profile not found", R.string.profile_not_found, 8));
                return;
            }
            ClientAPI_Config config = new ClientAPI_Config();
            config.content = new String(Files.readAllBytes(new File(profileDir(service), profile.filename).toPath()), StandardCharsets.UTF_8);
            config.username = String.valueOf(intent.getStringExtra(EXTRA + ".USERNAME"));
            config.password = String.valueOf(intent.getStringExtra(EXTRA + ".PASSWORD"));
            try {
                // A missing or non-numeric timeout, such as "null" or "30s", throws
                // NumberFormatException and leaves connTimeout at its default.
                config.connTimeout = Integer.parseInt(String.valueOf(intent.getStringExtra(EXTRA + ".CONN_TIMEOUT")));
            } catch (NumberFormatException ignored) {
            }
            service.client = new ClientAPI_MinOpClient() {
                @Override
                protected void event(ClientAPI_Event event) {
                    // Routes every core event into onCoreEvent, which updates the state and
                    // forwards the event.
                    service.onCoreEvent(event);
                }
            };
            service.client.eval_config(config);
            service.currentProfile = profile;
            // The fatal event is cleared before starting, so an old failure isn't reported against
            // the new connection.
            service.pendingEvent = null;
            // thread is set before start, so isRunning reports true from here until start clears
            // it.
            service.thread = new Thread(new MinOpStartRunnable(service));
            service.thread.start();
        }
    }

    private void stopClient() {
        Thread running = thread;
        if (client != null) {
            client.stop();
        }
        // Joining the current thread would wait forever, so a stop issued from the connection
        // thread itself skips the wait. Otherwise it waits at most five seconds.
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(5000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static void prepare(MinOpService service) {
        service.post(service.newEvent("CORE_THREAD_ACTIVE", "", R.string.core_thread_active, 0));
    }

    /** Runs the connection on this thread until it ends. */
    public static void start(MinOpService service) {
        // connect blocks until the connection ends; only then are the flags cleared and the
        // inactive event posted.
        service.client.connect();
        service.clientActive = false;
        service.thread = null;
        service.post(service.newEvent("CORE_THREAD_INACTIVE", "", R.string.core_thread_inactive, 0));
    }

    public void resume() {
        // Without an established connection there is nothing to resume.
        if (clientActive) {
            client.resume();
        }
    }

    public void attach(PendingIntentProvider provider) {
        this.provider = provider;
    }

    public void detach(PendingIntentProvider provider) {
        // Only the attached provider can detach itself, so an old activity detaching late can't
        // drop a newer one.
        if (this.provider == provider) {
            this.provider = null;
        }
    }

    public ConnectionEvent currentEvent() {
        return lastEvent;
    }

    /** Bytes received, bytes sent and connected seconds; null while not connected. */
    public TimingRecord getStats() {
        if (!clientActive) {
            return null;
        }
        TimingRecord stats = new TimingRecord();
        stats.bytesIn = client.bytes_in();
        stats.bytesOut = client.bytes_out();
        // For example, connectedAt 10000 and now 75500 ms give 65500 / 1000 = 65 seconds,
        // truncated.
        stats.connectedSeconds = (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
        return stats;
    }

    private void onCoreEvent(ClientAPI_Event core) {
        int code;
        // Flag 8 marks errors, and also every CONNECTED and DISCONNECTED event.
        int flags = core.error ? 8 : 0;
        switch (core.name) {
            case "CONNECTING": code = R.string.connecting; break;
            case "RECONNECTING": code = R.string.reconnecting; break;
            case "CONNECTED":
                connectedAt = SystemClock.elapsedRealtime();
                clientActive = true;
                code = R.string.connected;
                flags |= 8;
                break;
            case "DISCONNECTED":
                clientActive = false;
                code = R.string.disconnected;
                flags |= 8;
                break;
            case "INFO": code = R.string.info_msg; break;
            case "WARN": code = R.string.warn_msg; break;
            case "TAP_NOT_SUPPORTED": code = R.string.tap_not_supported; break;
            case "TUN_IFACE_CREATE": code = R.string.tun_iface_create; break;
            default: code = core.error ? R.string.error_msg : R.string.info_msg; break;
        }
        ConnectionEvent event = newEvent(core.name, core.info, code, flags);
        if (core.fatal) {
            // A fatal event gets a deadline 60000 ms (one minute) ahead and is kept as
            // pendingEvent.
            event.deadline = SystemClock.elapsedRealtime() + 60000L;
            pendingEvent = event;
        }
        post(event);
    }

    private ConnectionEvent newEvent(String name, String info, int code, int flags) {
        ConnectionEvent event = new ConnectionEvent();
        event.event = name;
        event.info = info;
        event.code = code;
        event.flags = flags;
        // The event records the provider that was attached when it was made.
        event.handler = provider;
        if (client != null) {
            event.connectionInfo = client.connection_info();
        }
        return event;
    }

    private void post(ConnectionEvent event) {
        // The event is stored even when nothing is attached, so currentEvent can report it to an
        // activity that attaches later.
        lastEvent = event;
        // The provider is read once into a local, so a detach between the check and the call can't
        // make it null.
        PendingIntentProvider target = provider;
        if (target != null) {
            target.dispatch(event);
        }
    }
}
