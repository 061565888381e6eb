/*
 * Decides whether the VPN should run from screen and connectivity broadcasts, and pauses, resumes
 * or reconnects the service client to match. screenOn and connected remember the last reported
 * states, and each *Seen flag keeps its state from counting until its first broadcast arrives.
 * lastVpnEnabled holds the last applied decision, so the client is told mainly on change.
 * pendingFailover and lastChangeTime allow a failover reconnect only more than ten seconds after
 * the previous connectivity broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.veltarix.net.service.MinOpService;

public final class ConnectivityReceiver extends BroadcastReceiver
{
    final MinOpService service;
    /**
     * Milliseconds, compared against differences of SystemClock.elapsedRealtime.
     */
    private final int COOL_DOWN_INTERVAL = 10000;
    public boolean screenEventSeen;
    public boolean screenOn;
    public boolean connectivityEventSeen;
    public boolean connected;
    private boolean lastVpnEnabled;
    private boolean pendingFailover;
    private long lastChangeTime;

    public ConnectivityReceiver(MinOpService service)
    {
        this.service = service;
        this.screenEventSeen = false;
        this.screenOn = false;
        this.connectivityEventSeen = false;
        this.connected = false;
        // Starting at true means that on the first broadcast only a decision to disable takes the
        // change branch.
        this.lastVpnEnabled = true;
        this.pendingFailover = false;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent)
    {
        String action = intent.getAction();
        // The preference is read on every broadcast, so a change to it takes effect from the next
        // broadcast.
        boolean pauseVpnOnBlankedScreen = MinOpService.getPreferences(service).getBoolean("pause_vpn_on_blanked_screen");

        // This action only shows a toast; it then falls into the branch with no screen or
        // connectivity change, so the VPN state is left alone.
        if (action.equals("com.veltarix.net.ACTION_PAUSE"))
        {
            Toast.makeText(service, "接受成功", Toast.LENGTH_LONG).show();
        }

        boolean isScreenOn = "android.intent.action.SCREEN_ON".equals(action);
        boolean vpnShouldBeEnabled = false;
        boolean screenChange;
        boolean connectivityChange;
        boolean isFailover;
        if (isScreenOn)
        {
            screenOn = true;
            screenEventSeen = true;
            screenChange = true;
            connectivityChange = false;
            isFailover = false;
        }
        else if (!"android.intent.action.SCREEN_OFF".equals(action))
        {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
            {
                // A missing noConnectivity extra counts as connected.
                connected = !intent.getBooleanExtra("noConnectivity", false);
                isFailover = intent.getBooleanExtra("isFailover", false);
                connectivityEventSeen = true;
                screenChange = false;
                connectivityChange = true;
            }
            else
            {
                screenChange = false;
                connectivityChange = false;
                isFailover = false;
            }
        }
        else
        {
            screenOn = false;
            screenEventSeen = true;
            screenChange = true;
            connectivityChange = false;
            isFailover = false;
        }

        if (screenChange || connectivityChange)
        {
            // The VPN stays on unless the pause preference is on, a screen event has been seen and
            // the screen is off, or a connectivity event has been seen and the device is
            // disconnected. For example, with the preference on and the screen off this gives
            // false; with the preference off, the screen off and the device connected it gives
            // true.
            if ((!pauseVpnOnBlankedScreen || !screenEventSeen || screenOn) && (!connectivityEventSeen || connected))
            {
                vpnShouldBeEnabled = true;
            }

            // The flags above and pendingFailover are still updated when the service is not
            // running; only the client calls are skipped.
            if (MinOpService.isRunning(service))
            {
                if (vpnShouldBeEnabled != lastVpnEnabled)
                {
                    if (vpnShouldBeEnabled)
                    {
                        service.resume();
                    }
                    else if (service.clientActive)
                    {
                        // lastVpnEnabled still becomes false below even when the client is
                        // inactive and nothing is paused.
                        service.client.pause("");
                    }
                    lastVpnEnabled = vpnShouldBeEnabled;
                }
                else if (screenChange && (screenOn) && (vpnShouldBeEnabled) && (!pauseVpnOnBlankedScreen))
                {
                    // With pausing disabled, the screen turning on resumes the service even though
                    // the decision did not change.
                    service.resume();
                }
                else if (connectivityChange && isFailover && (vpnShouldBeEnabled) && (pendingFailover) && SystemClock.elapsedRealtime() - lastChangeTime > COOL_DOWN_INTERVAL && service.clientActive)
                {
                    // This needs a failover broadcast, the VPN enabled, and more than
                    // COOL_DOWN_INTERVAL since the previous connectivity broadcast. For example, a
                    // previous broadcast at 5000 ms and this one at 16000 ms gives 11000 > 10000,
                    // so the client reconnects.
                    service.client.reconnect(2);
                }
            }

            if (connectivityChange)
            {
                // Set after the checks, so the cooldown above measures from the previous
                // connectivity broadcast; pendingFailover is never cleared here.
                pendingFailover = true;
                lastChangeTime = SystemClock.elapsedRealtime();
            }
        }
    }
}
