/*
 * Shows a switch bound to the switch_enable preference and, below it, a plain list of installed
 * package names. The list is built once in onCreate, so apps installed while the screen is open
 * appear only after it is recreated.
 */
package com.veltarix.net.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.dycloudyd.neum.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PrefStore;

/**
 * Lists the installed apps (system apps only with enable_system_app) and turns switch_enable on
 * or off.
 */
public class AppListActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private PrefStore settings;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_list);
        settings = new PrefStore(PreferenceManager.getDefaultSharedPreferences(this));
        Switch enable = (Switch) findViewById(R.id.app_switch);
        enable.setChecked(settings.getBoolean("switch_enable"));
        // The listener is attached after setChecked, so restoring the stored state doesn't write
        // it back.
        enable.setOnCheckedChangeListener(this);
        boolean system = settings.getBoolean("enable_system_app");
        List<String> apps = new ArrayList<>();
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // Non-system apps always pass; an app with FLAG_SYSTEM passes only when
            // enable_system_app is true.
            if (system || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(app.packageName);
            }
        }
        ((ListView) findViewById(R.id.app_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, apps));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        settings.putBoolean("switch_enable", checked);
    }
}
