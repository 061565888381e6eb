/*
 * Fetches the panel's lines on a background thread and lists their names. Tapping one writes its
 * profile text into the service's profile directory as NAME.ovpn, stores NAME as the "profile"
 * preference, returns result 1 and closes. The names and profiles lists run in parallel, so index
 * i of each belongs to the same line.
 */
package com.veltarix.net.app;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dycloudyd.neum.R;
import com.veltarix.net.service.MinOpService;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.PrefStore;

/**
 * Lists the panel's lines; picking one imports its profile, makes it the "profile" setting and
 * returns 1.
 */
public class LineActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Both lists are changed only on the UI thread, which is also where the adapter reads names.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> profiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_line);
        ListView list = (ListView) findViewById(R.id.line_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any network, JSON or missing-key failure lands in the catch below and shows
                    // a toast, and the list stays empty.
                    final JSONArray lines = new ApiClient().request("line").getJSONArray("lines");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adding both fields for each index keeps the two lists the same
                            // length, so a click position indexes both.
                            for (int i = 0; i < lines.length(); i++) {
                                names.add(lines.optJSONObject(i).optString("name"));
                                profiles.add(lines.optJSONObject(i).optString("content"));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LineActivity.this, "线路获取失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        File dir = MinOpService.profileDir(this);
        dir.mkdirs();
        // An existing file of the same name is overwritten. The profile preference is set only
        // after this write succeeds, and a failure leaves the screen open.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".ovpn"))) {
            out.write(profiles.get(position).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Toast.makeText(this, "线路导入失败", Toast.LENGTH_SHORT).show();
            return;
        }
        new PrefStore(PreferenceManager.getDefaultSharedPreferences(this)).putString("profile", name);
        setResult(1);
        finish();
    }
}
