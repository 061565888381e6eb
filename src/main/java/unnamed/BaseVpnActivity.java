/*
 * Base for activities that show the VPN state. It binds to MinOpService, attaches itself as the
 * service's PendingIntentProvider once bound, and then receives every posted event on its UI
 * thread through updateState. Subclasses call initServices to bind and releaseResources to unbind.
 * Between the two, service is non-null only while bound, and the helpers that read it return null
 * or false without it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.veltarix.net.service.MinOpService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An activity bound to MinOpService: it receives the service's events on its UI thread.
 */
public abstract class BaseVpnActivity extends Activity implements PendingIntentProvider {
    /**
     * Set and cleared only by the connection callbacks and releaseResources.
     */
    protected MinOpService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ServiceBinder) binder).service;
            service.attach(BaseVpnActivity.this);
            // Called once bound, so a subclass can show the state the service already holds.
            refreshState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public abstract PendingIntent createPendingIntent(int flags);

    public abstract void refreshState();

    public abstract void updateState(ConnectionEvent event);

    @Override
    public final PendingIntent getPendingIntent(int flags) {
        return createPendingIntent(flags);
    }

    @Override
    public final void dispatch(final ConnectionEvent event) {
        // The service posts from its worker threads, so the update is moved onto the UI thread
        // before it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState(event);
            }
        });
    }

    protected final void initServices() {
        bindService(new Intent(this, MinOpService.class), connection, Context.BIND_AUTO_CREATE);
    }

    protected final void releaseResources() {
        if (service != null) {
            // Detaching before unbinding stops events from reaching an activity that is going
            // away.
            service.detach(this);
            service = null;
        }
        unbindService(connection);
    }

    /** True while the service holds a connection. */
    protected final boolean isConnected() {
        return service != null && service.clientActive;
    }

    protected final ProfileList profileList() {
        // Returns null rather than an empty list when not bound.
        return service == null ? null : service.profileList();
    }

    protected final Profile selectedProfile() {
        return service == null ? null : service.currentProfile;
    }

    /** Copies the profile file at path among the service's profiles. */
    protected final void importProfile(String path) {
        File source = new File(path);
        try {
            File dir = MinOpService.profileDir(this);
            dir.mkdirs();
            // The copy keeps the source's file name and replaces any profile with the same name.
            Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // String.valueOf shows "null" when the exception has no message.
            showDialog(resolveText(com.dycloudyd.neum.R.string.error_msg), String.valueOf(e.getMessage()));
        }
    }

    /** Hands the profile on to action, with no key alias; nothing happens without a profile. */
    protected final void connectProfile(Profile profile, ProfileConnectAction action) {
        if (profile != null) {
            action.run(null);
        }
    }

    /** Ends the connection; stopService also stops the service itself. */
    protected final void disconnect(boolean stopService) {
        // The disconnect goes through startService, so the service handles it on a worker thread
        // via onStartCommand.
        startService(new Intent(this, MinOpService.class).setAction(MinOpService.ACTION_DISCONNECT));
        if (stopService) {
            // Stopping the service also runs its onDestroy, which stops any client.
            stopService(new Intent(this, MinOpService.class));
        }
    }

    protected final String resolveText(int id) {
        return getResources().getString(id);
    }

    protected final void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
    }

    /** Writes the default preferences to disk now. */
    protected final void savePrefs() {
        // commit writes synchronously, unlike apply.
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().commit();
    }

    /** prefix followed by the app's version name. */
    protected final String buildTag(String prefix) {
        try {
            return prefix + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the prefix alone when the package info can't be read.
            return prefix;
        }
    }
}
