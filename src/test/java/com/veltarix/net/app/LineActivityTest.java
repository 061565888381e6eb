/*
 * Drives the line picker from MainActivity through to a live connection. Tapping the
 * current-profile group must start LineActivity for a result. The test builds LineActivity from
 * that same intent, waits for its list of two lines, and picks the second. It then checks the
 * saved profile file and the stored "profile" preference. Handing the result back to MainActivity
 * must lead to the VPN permission request and a connection on the shared VpnTest.service.
 */
package com.veltarix.net.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dycloudyd.neum.R;
import com.veltarix.net.service.MinOpService;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class LineActivityTest {
    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    /**
     * Reuses VpnTest's teardown through a fresh instance, because the client hangs off the static
     * VpnTest.service that VpnTest.start set; without it a connected client would outlive this
     * test.
     */
    @After
    public void stopClient() {
        new VpnTest().stopClient();
    }

    @Test
    public void pickedLineIsImportedChosenAndConnected() throws Exception {
        // With no line imported yet, the label still shows the import prompt.
        MainActivity a = VpnTest.start(new android.content.Intent()).get();
        assertEquals("点击导入线路", VpnTest.text(a, R.id.current_profile));
        a.findViewById(R.id.current_profile_group).performClick();
        // Request code 3 is the code this intent is handed back with in receiveResult below.
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, opened.requestCode);
        assertEquals(LineActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Built from the intent MainActivity started, so LineActivity reads the extras
        // MainActivity actually sent.
        LineActivity lines = Robolectric.buildActivity(LineActivity.class, opened.intent).setup().get();
        ListView list = lines.findViewById(R.id.line_list);
        // The adapter fills asynchronously; await idles the main looper every 50 ms for up to 15 s
        // until both lines are listed.
        VpnTest.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("香港 01", list.getAdapter().getItem(0));
        assertEquals("日本 01", list.getAdapter().getItem(1));
        // Picking index 1 must finish LineActivity with result 1 (RESULT_FIRST_USER), write "日本
        // 01.ovpn" into the service's profile dir and store the name under "profile".
        shadowOf(list).performItemClick(1);
        assertTrue(lines.isFinishing());
        assertEquals(1, shadowOf(lines).getResultCode());
        assertTrue(new File(MinOpService.profileDir(lines), "日本 01.ovpn").isFile());
        assertEquals("日本 01", PreferenceManager.getDefaultSharedPreferences(lines).getString("profile", null));

        // Result 1 for request 3 makes MainActivity connect: first the permission screen, answered
        // -1 (RESULT_OK), then a start intent that deliver passes to the service.
        shadowOf(a).receiveResult(opened.intent, 1, null);
        VpnTest.answerVpnPermission(a, -1);
        VpnTest.deliver();
        VpnTest.await(() -> VpnTest.shown(a, R.id.disconnect));
        assertEquals("日本 01", VpnTest.service.currentProfile.name);
        assertEquals("日本 01", VpnTest.text(a, R.id.current_profile));
    }
}
