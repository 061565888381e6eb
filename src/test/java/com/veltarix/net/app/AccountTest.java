/*
 * Robolectric tests of the account flow against a local panel server: first login, refused
 * credentials, switching account, registering, and the refresh of a stored account at start. Each
 * test starts MainActivity through MainActivityTest.startBehindChecks and finds the dialog by its
 * title. It types into the dialog's EditTexts and polls the main looper until the background
 * replies arrive. It then checks the screen texts, the toasts and the userinfo preferences.
 */
package com.veltarix.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dycloudyd.neum.R;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The balance text is counted in whole days from today to the demo account's fixed end date,
     * so it changes daily, as the panel's count does.
     */
    static final String DEMO_TIME = "剩余" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-12-31")) + "天";

    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    /**
     * Polls every 20 ms for up to 10 seconds and runs queued main-looper tasks each round. Replies
     * come from real threads and reach the views only through posted messages.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Returns the last matching dialog that is still showing, or null. The title tells the
     * first-login dialog apart from the switch-account one.
     */
    static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            CharSequence t = shadowOf(d).getTitle();
            if (t != null && title.contentEquals(t) && d.isShowing()) found = (AlertDialog) d;
        }
        return found;
    }

    /**
     * A depth-first walk collects the EditTexts in layout order, so index 0 is the username field
     * and index 1 the password field.
     */
    static void fields(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static void type(AlertDialog d, String user, String password, int button) {
        List<EditText> f = new ArrayList<>();
        fields(d.getWindow().getDecorView(), f);
        f.get(0).setText(user);
        f.get(1).setText(password);
        d.getButton(button).performClick();
    }

    static String text(MainActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static SharedPreferences userinfo() { return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0); }

    /**
     * commit writes synchronously, so the account is stored before the activity reads it at start.
     */
    static void storeAccount(String user, String password) { userinfo().edit().putString("username", user).putString("password", password).commit(); }

    @Test
    public void firstLoginFillsViewsAndStoresUserinfo() throws Exception {
        MainActivity a = MainActivityTest.startBehindChecks().get();
        AlertDialog d = dialog("首次登陆");
        type(d, "demo", "demo123", AlertDialog.BUTTON_POSITIVE);
        await(() -> !d.isShowing());
        assertEquals("账号：demo", text(a, R.id.tv_username));
        assertEquals(DEMO_TIME, text(a, R.id.tv_remain_time));
        assertEquals("10.00 G", text(a, R.id.tv_remain_flow));
        SharedPreferences u = userinfo();
        assertEquals("demo demo123", u.getString("username", null) + " " + u.getString("password", null));
        assertEquals("10737418240", u.getString("liuliang", null));
        assertEquals(10737418240L, u.getLong("all", 0));
        assertEquals(DEMO_TIME, u.getString("bl", null));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordShowsPanelMessage() throws Exception {
        MainActivityTest.startBehindChecks();
        AlertDialog d = dialog("首次登陆");
        // sent, it would get 账号不存在
        type(d, "ghost", "  ", AlertDialog.BUTTON_POSITIVE);
        // Checked without idling, because the empty-field check in send is synchronous and sends
        // nothing.
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        type(d, "demo", "wrong", AlertDialog.BUTTON_POSITIVE);
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Waits and idles again so that a late reply would show as an extra toast. Exactly two
        // toasts prove the blank attempt sent no request.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(d.isShowing());
        assertFalse(userinfo().contains("username"));
    }

    @Test
    public void switchAccountCancelsThenLogsInAnotherUser() throws Exception {
        storeAccount("demo", "demo123");
        MainActivity a = MainActivityTest.startBehindChecks().get();
        // Waits for the start-up refresh of the stored account, so that the refresh cannot race
        // the switch below.
        await(() -> DEMO_TIME.equals(text(a, R.id.tv_remain_time)));
        a.findViewById(R.id.main_raise_login).performClick();
        AlertDialog first = dialog("切换账号");
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        a.findViewById(R.id.main_raise_login).performClick();
        AlertDialog d = dialog("切换账号");
        type(d, "vip", "vip888", AlertDialog.BUTTON_POSITIVE);
        await(() -> !d.isShowing());
        assertEquals("账号：vip", text(a, R.id.tv_username));
        assertEquals("无限流量", text(a, R.id.tv_remain_flow));
        assertEquals("vip", userinfo().getString("username", null));
    }

    @Test
    public void registerRefusesTakenNameThenCreatesAccount() throws Exception {
        MainActivity a = MainActivityTest.startBehindChecks().get();
        AlertDialog d = dialog("首次登陆");
        type(d, "demo", "x1", AlertDialog.BUTTON_NEUTRAL);
        await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // A nanoTime suffix gives a name the running server has not registered, so registration is
        // not refused as taken.
        String name = "new" + System.nanoTime();
        type(d, name, "pw1", AlertDialog.BUTTON_NEUTRAL);
        await(() -> !d.isShowing());
        assertEquals("账号：" + name, text(a, R.id.tv_username));
        // A new account gets 3 days and 1.00 G.
        assertEquals("剩余3天", text(a, R.id.tv_remain_time));
        assertEquals("1.00 G", text(a, R.id.tv_remain_flow));
        assertEquals("pw1", userinfo().getString("password", null));
    }

    @Test
    public void storedAccountIsRefreshedAndNoticeShown() throws Exception {
        storeAccount("demo", "demo123");
        MainActivity a = MainActivityTest.startBehindChecks().get();
        // The notice, the refreshed balance and the line names come from separate threads in any
        // order, so the wait covers all three.
        await(() -> text(a, R.id.main_tv_gg).equals("欢迎使用！本周六 02:00-04:00 线路维护。")
                && DEMO_TIME.equals(text(a, R.id.tv_remain_time)) && MainActivity.getProfileNames(a) != null);
        assertEquals("10.00 G", text(a, R.id.tv_remain_flow));
        assertEquals(2, MainActivity.getProfileNames(a).length);
    }

    @Test
    public void refusedStoredAccountShowsPanelMessage() throws Exception {
        storeAccount("demo", "old");
        MainActivityTest.startBehindChecks();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only storeAccount writes liuliang, so its absence shows the refused info call stored
        // nothing.
        assertFalse(userinfo().contains("liuliang"));
    }
}
