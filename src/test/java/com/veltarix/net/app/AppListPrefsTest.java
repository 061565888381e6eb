/*
 * Robolectric tests of how MainActivity reaches its app-list and preferences screens. The app-list
 * switch must change the main screen's allow text after a pause and resume. System apps must
 * appear in the list only after enable_system_app is ticked from the options menu. Helpers build
 * AppListActivity from the intent MainActivity started and read the names from its list adapter.
 */
package com.veltarix.net.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dycloudyd.neum.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class AppListPrefsTest {
    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    static AppListActivity openAppList(MainActivity a) {
        a.findViewById(R.id.main_app_list).performClick();
        // Robolectric only records the started intent, so the activity is built from it here, and
        // the intent must carry is_active.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.hasExtra("is_active"));
        return Robolectric.buildActivity(AppListActivity.class, i).setup().get();
    }

    static List<String> listed(AppListActivity l) {
        ListAdapter adapter = ((ListView) l.findViewById(R.id.app_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int n = 0; n < adapter.getCount(); n++) {
            names.add((String) adapter.getItem(n));
        }
        return names;
    }

    @Test
    public void switchTurnsMainScreenText() {
        ActivityController<MainActivity> c = MainActivityTest.startBehindChecks();
        TextView allow = (TextView) c.get().findViewById(R.id.main_tv_allow_switch);
        assertEquals("已关闭", allow.getText().toString());
        ((Switch) openAppList(c.get()).findViewById(R.id.app_switch)).setChecked(true);
        // The main-screen text is expected to change only after a pause and resume cycle reads the
        // setting again.
        c.pause().resume();
        assertEquals("已开启", allow.getText().toString());
        // A newly built AppListActivity must show the stored state, so the switch is read back
        // before it is turned off.
        Switch enable = (Switch) openAppList(c.get()).findViewById(R.id.app_switch);
        assertTrue(enable.isChecked());
        enable.setChecked(false);
        c.pause().resume();
        assertEquals("已关闭", allow.getText().toString());
    }

    static void install(String name, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        // FLAG_SYSTEM marks the package as a system app, while 0 leaves it a user app.
        p.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void systemAppsShownOnlyAfterPreferenceTickedFromMenu() {
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.user", 0);
        MainActivity a = MainActivityTest.startBehindChecks().get();
        List<String> apps = listed(openAppList(a));
        assertTrue(apps.contains("com.example.user"));
        assertFalse(apps.contains("com.example.system"));

        assertTrue(shadowOf(a).clickMenuItem(R.id.preferences));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), i.getComponent().getClassName());
        PrefsActivity p = Robolectric.buildActivity(PrefsActivity.class, i).setup().get();
        ListView prefs = p.getListView();
        // Finds the enable_system_app row by its key rather than by a fixed position. at stays -1
        // if no row has that key.
        int at = -1;
        for (int n = 0; n < prefs.getAdapter().getCount(); n++) {
            if ("enable_system_app".equals(((android.preference.Preference) prefs.getAdapter().getItem(n)).getKey())) {
                at = n;
            }
        }
        // Clicking the row ticks the preference, and the app list is opened anew so that it reads
        // the new value.
        prefs.performItemClick(null, at, prefs.getAdapter().getItemId(at));
        assertTrue(listed(openAppList(a)).contains("com.example.system"));
    }
}
