/*
 * Tests connecting, disconnecting and pausing the VPN through MainActivity bound to a MinOpService
 * built in-process. The helpers play Android's part: importLine hands a written profile back as
 * the file chooser's result, and answerVpnPermission answers the permission screen. deliver passes
 * the next started service intent to onStartCommand by hand, since Robolectric only records
 * started services. Tests use them in this order: start, import, connect click, permission answer,
 * deliver, await. The static service is shared with LineActivityTest, and its client is stopped
 * after each test.
 */
package com.veltarix.net.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dycloudyd.neum.R;
import com.veltarix.net.service.MinOpService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    static MinOpService service;
    /**
     * A minimal profile with a single remote; tests import it under a line name such as "香港 01".
     */
    static final String LINE = "client\ndev tun\nremote vpn.panel.example 11940\n";

    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    @After
    public void stopClient() {
        // client stays null when no connection was made, so there is nothing to stop.
        if (service != null && service.client != null) {
            service.client.stop();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> start(Intent intent) {
        return start(intent, "demo", "demo123");
    }

    /** The user logged in; MainActivity behind the checks, bound to a built MinOpService. */
    static ActivityController<MainActivity> start(Intent intent, String user, String password) {
        // Stores the login the way the app reads it: "userinfo" with a data allowance of
        // 10737418240 bytes (10 GiB), the base the remaining-flow label is computed from.
        app().getSharedPreferences("userinfo", 0).edit().putString("username", user)
                .putString("password", password).putLong("all", 10737418240L).commit();
        ActivityController<MainActivity> c = MainActivityTest.startBehindChecks(intent);
        service = MainActivityTest.service;
        // Runs what the bind and resume posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Next started intent with an action (bind intents are listed too). */
    static Intent started() {
        Intent intent;
        do {
            // Bind intents are recorded among started services but carry no action, so they are
            // skipped until an intent with an action, or null once the queue is empty.
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && intent.getAction() == null);
        return intent;
    }

    /** The host's part: hands the next started intent to the service. */
    static Intent deliver() {
        Intent intent = started();
        assertNotNull(intent);
        // flags 0 and startId 1, as for a first start.
        service.onStartCommand(intent, 0, 1);
        return intent;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks every 50 ms, idling the main looper each time, and fails with "timed out" once 15
        // s have passed.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).isShown();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Imports a profile file as the file chooser's result. */
    static MainActivity importLine(ActivityController<MainActivity> c, String name, String content) throws Exception {
        File file = new File(app().getCacheDir(), name + ".ovpn");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Paused and resumed around the result, as Android does; request code 2 with -1
        // (RESULT_OK) and the file path in "RESULT_PATH" is what the chooser result looks like.
        c.pause();
        c.get().onActivityResult(2, -1, new Intent().putExtra("RESULT_PATH", file.getPath()));
        c.resume();
        return c.get();
    }

    /** The user's answer on the system's VPN permission screen (request 1). */
    static void answerVpnPermission(MainActivity a, int result) {
        // The connect path must have started the permission screen with request code 1; result -1
        // grants it, 0 refuses it.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        shadowOf(a).receiveResult(asked.intent, result, null);
    }

    static MainActivity connected(ActivityController<MainActivity> c) throws Exception {
        MainActivity a = importLine(c, "香港 01", LINE);
        a.findViewById(R.id.connect).performClick();
        answerVpnPermission(a, -1);
        // The first start intent after a granted permission must be the connect action.
        assertEquals(MinOpService.ACTION_CONNECT, deliver().getAction());
        await(() -> shown(a, R.id.disconnect));
        return a;
    }

    @Test
    public void connectShowsGrowingTrafficAndDisconnectShowsConnect() throws Exception {
        MainActivity a = connected(start(new Intent()));
        assertFalse(shown(a, R.id.connect));
        assertEquals(a.getString(R.string.connected), text(a, R.id.status));
        assertEquals("香港 01", service.currentProfile.name);
        long[] used = new long[2];
        for (int i = 0; i < 2; i++) {
            // Each round sleeps 1.1 s of real time for traffic and advances the looper clock 1 s
            // so the periodic refresh runs; remaining must equal the allowance minus used, e.g.
            // 2048 used shows formatBytes(10737416192).
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            used[i] = Long.parseLong(text(a, R.id.tv_used_ll));
            assertEquals(MainActivity.formatBytes(10737418240L - used[i]), text(a, R.id.tv_remain_flow));
        }
        // Two refreshes apart, the used count must have grown.
        assertTrue(used[1] > used[0]);
        assertNotEquals("00:00:00", text(a, R.id.tv_connected_time));

        a.findViewById(R.id.disconnect).performClick();
        assertEquals(MinOpService.ACTION_DISCONNECT, deliver().getAction());
        // Waits for both the connect button and the service to have stopped.
        await(() -> shown(a, R.id.connect) && !MinOpService.isRunning(service));
        assertFalse(shown(a, R.id.disconnect));
        assertFalse(service.clientActive);
    }

    @Test
    public void unlimitedAccountKeepsItsLabelWhileConnected() throws Exception {
        MainActivity a = connected(start(new Intent(), "vip", "vip888"));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For this account the label keeps its unlimited text instead of a remaining amount.
        assertEquals("无限流量", text(a, R.id.tv_remain_flow));
    }

    @Test
    public void refusedVpnPermissionDoesNotConnect() throws Exception {
        ActivityController<MainActivity> c = start(new Intent());
        MainActivity a = importLine(c, "香港 01", LINE);
        a.findViewById(R.id.connect).performClick();
        answerVpnPermission(a, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A refused permission must queue no start intent at all.
        assertNull(started());
        assertTrue(shown(a, R.id.connect));
        assertFalse(MinOpService.isRunning(service));
    }

    @Test
    public void screenAndConnectivityBroadcastsPauseAndResumeTheClient() throws Exception {
        MainActivity a = connected(start(new Intent()));
        // Turns on pausing on a blanked screen, which the first two steps depend on.
        MinOpService.getPreferences(service).putBoolean("pause_vpn_on_blanked_screen", true);
        // Each row pairs what is sent with the event the service must report next; both
        // connectivity rows send CONNECTIVITY_CHANGE, with noConnectivity true only for the row
        // starting "no".
        String[][] steps = {{Intent.ACTION_SCREEN_OFF, "PAUSE"}, {Intent.ACTION_SCREEN_ON, "RESUME"},
                {"noConnectivity", "PAUSE"}, {"connectivity", "RESUME"}};
        for (String[] step : steps) {
            Intent broadcast = step[0].contains("onnectivity")
                    ? new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", step[0].startsWith("no"))
                    : new Intent(step[0]);
            app().sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
            // The sent step is the failure message, so a mismatch names the step.
            assertEquals(step[0], step[1], service.currentEvent().event);
        }
        assertTrue(shown(a, R.id.disconnect));
    }

    @Test
    public void autostartConnectsAKnownLineAndFinishes() throws Exception {
        // The profile is written straight into the service's profile dir, so the autostart extra
        // can name it without an import.
        File dir = MinOpService.profileDir(app());
        dir.mkdirs();
        Files.write(new File(dir, "香港 01.ovpn").toPath(), LINE.getBytes(StandardCharsets.UTF_8));
        MainActivity a = start(new Intent().putExtra("net.MinOp.MinOp.AUTOSTART_PROFILE_NAME", "香港 01")).get();
        answerVpnPermission(a, -1);
        deliver();
        await(() -> shown(a, R.id.disconnect));
        assertEquals("香港 01", service.currentProfile.name);
        // One second of looper time lets a delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void autostartOfAnUnknownNameShowsProfileNotFound() throws Exception {
        MainActivity a = start(new Intent().putExtra("net.MinOp.MinOp.AUTOSTART_PROFILE_NAME", "火星 09")).get();
        shadowOf(Looper.getMainLooper()).idle();
        boolean found = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null", so a dialog without a title simply
            // does not match.
            found |= a.getString(R.string.profile_not_found).contentEquals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()));
        }
        assertTrue(found);
        assertNull(started());
    }

    @Test
    public void unreachableRemoteGivesAnErrorEventAndStaysDisconnected() throws Exception {
        MainActivity a = importLine(start(new Intent()), "远端", "client\nremote 127.0.0.1 1\n");
        a.findViewById(R.id.connect).performClick();
        answerVpnPermission(a, -1);
        deliver();
        // Waits until the service has stopped and holds an event for the screen.
        await(() -> !MinOpService.isRunning(service) && service.pendingEvent != null);
        assertEquals("TRANSPORT_ERROR", service.pendingEvent.event);
        assertEquals(R.string.error_msg, service.pendingEvent.code);
        // Called directly so the screen redraws from the service's state; the status is the error
        // text, then " : " and the details.
        a.refreshState();
        assertTrue(text(a, R.id.status), text(a, R.id.status).startsWith(a.getString(R.string.error_msg) + " : "));
        assertTrue(shown(a, R.id.connect));
        assertFalse(shown(a, R.id.disconnect));
    }
}
