/*
 * Fetches the panel's update answer on a background thread and hands the body to an
 * UpdateCheckHandler. The download button then enqueues apkUrl with the system DownloadManager,
 * while a registered DownloadReceiver2 listens for completion and notification clicks. The fields
 * are public, and both helpers receive this activity.
 */
package com.veltarix.net.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dycloudyd.neum.R;

import unnamed.ApiClient;
import unnamed.DownloadReceiver2;
import unnamed.UpdateCheckHandler;
import unnamed.UpdateHelper;

/**
 * Checks the panel for a newer version, downloads it and installs it.
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
    public DownloadManager downloadManager;
    public int versionCode;
    public String apkUrl;
    public TextView newVersionText;
    public View newVersionBox;
    private DownloadReceiver2 receiver;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update);
        newVersionText = (TextView) findViewById(R.id.update_content);
        newVersionBox = findViewById(R.id.update_box);
        findViewById(R.id.update_download).setOnClickListener(this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        versionCode = UpdateHelper.fetchVersion(this);
        receiver = new DownloadReceiver2(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy. Without that removal it would outlive the closed screen.
        registerReceiver(receiver, filter);
        final UpdateCheckHandler handler = new UpdateCheckHandler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = new ApiClient().get(ApiClient.API + "update&");
                } catch (Exception e) {
                    // A failed request becomes an empty body, so the handler still gets exactly
                    // one message with what 0.
                    body = "";
                }
                handler.sendMessage(Message.obtain(handler, 0, body));
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Until apkUrl has been set, the button does nothing.
        if (apkUrl != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setTitle("更新");
            downloadManager.enqueue(request);
        }
    }
}
