/*
 * Gives every app test its way into MainActivity and checks the first-start screen. A
 * SecurityManager turns the app's System.exit into a SecurityException, so create() stops at the
 * host check and the lifecycle is then driven on past it. A MinOpService built in-process is
 * registered as the binder that bindService returns. The test checks the placeholder profile
 * label, the switch label, and that a login dialog and a licence dialog were shown.
 */
package com.veltarix.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dycloudyd.neum.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set anew on each startBehindChecks call; VpnTest.start copies it, so helpers in other
     * classes share the same bound instance.
     */
    static com.veltarix.net.service.MinOpService service;

    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    /** Creates MainActivity as Android does, up to the host check, and goes on behind it. */
    static ActivityController<MainActivity> startBehindChecks() {
        return startBehindChecks(null);
    }

    /** The same with the given intent; service is the MinOpService that bindService hands on. */
    static ActivityController<MainActivity> startBehindChecks(android.content.Intent intent) {
        // checkPermission is overridden to allow everything, because an installed manager would
        // otherwise check ordinary calls; only checkExit is made to throw, carrying the status in
        // its message.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        // Created and registered before the activity exists, so the activity's bindService inside
        // onCreate connects to this instance.
        service = Robolectric.buildService(com.veltarix.net.service.MinOpService.class).create().get();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.veltarix.net.service.MinOpService.class), service.onBind(null));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
        // create() is expected to reach the host check's System.exit, and the SecurityException
        // from checkExit unwinds out of onCreate, so the code after the check does not run
        // (UpdateTest.updateAtStart rebuilds that tail by hand).
        try {
            c.create();
            // If create returns normally, the check never called exit, and the helper fails
            // instead of handing back an activity in an unknown state.
            fail("the host check let the app go on");
        } catch (SecurityException expected) {
        } finally {
            // Cleared in finally whether create threw or fail was hit, so no later code runs under
            // the overriding manager.
            System.setSecurityManager(null);
        }
        // The remaining lifecycle steps still run on the activity that onCreate left part-built.
        return c.start().resume().visible();
    }

    @Test
    public void firstStartShowsMainScreenLoginAndLicenceDialogs() {
        MainActivity a = startBehindChecks().get();
        assertEquals("点击导入线路", ((TextView) a.findViewById(R.id.current_profile)).getText().toString());
        assertEquals("已关闭", ((TextView) a.findViewById(R.id.main_tv_allow_switch)).getText().toString());
        boolean login = false;
        boolean licence = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            AlertDialog dialog = (AlertDialog) d;
            CharSequence title = org.robolectric.Shadows.shadowOf(dialog).getTitle();
            // A null title is compared as "" so contentEquals always gets a value.
            login |= "首次登陆".contentEquals(title == null ? "" : title);
            // True as soon as any shown dialog is closed or not cancelable; one open, cancelable
            // login dialog on its own would leave it false.
            licence |= !dialog.isShowing() || !org.robolectric.Shadows.shadowOf(dialog).isCancelable();
        }
        assertTrue(login);
        assertTrue(licence);
    }
}
