/*
 * Tests app updates in two places: the start-up check MainActivity runs after its host check,
 * rebuilt here by updateAtStart, and the UpdateActivity screen. The installed versionCode is set
 * through the shadow package manager and compared with what the panel stub offers. download plays
 * the system's part: it copies the enqueued URL into the destination, marks the request successful
 * and broadcasts DOWNLOAD_COMPLETE, after which the app must start an install intent. The
 * unreachable case sets the HTTP proxy port to 1 so the panel request fails.
 */
package com.veltarix.net.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dycloudyd.neum.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import panel.PanelServer;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    /** The tail of MainActivity.onCreate, built as it does, behind the host check. */
    static UpdateHelper updateAtStart(MainActivity a) throws Exception {
        // All fields are set before the task thread starts, so the task sees them filled.
        UpdateHelper h = new UpdateHelper(a);
        h.api = new ApiClient();
        // Read from the installed package info: 1 unless setVersion changed it.
        h.version = UpdateHelper.fetchVersion(h.context);
        UpdateHelper.scheduleUpdate(h.context);
        // The check runs on its own thread, joined for at most 15 s; after that the test goes on
        // with whatever state the task has reached.
        Thread t = new Thread(new DownloadTask(h));
        t.start();
        t.join(15000);
        // Registered after the check, so only a later completion broadcast, such as the one
        // download sends, reaches it.
        h.context.registerReceiver(new DownloadReceiver(h), new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        return h;
    }

    /** The host's part: fetches the enqueued download and says it is complete. */
    static void download(Context c, DownloadManager dm, long id) throws Exception {
        DownloadManager.Request r = shadowOf(dm).getRequest(id);
        // When the app set no destination, a cache file named after the id is set on the request
        // (download-7 for id 7), so the copy below has a path.
        if (shadowOf(r).getDestination() == null) { // the provider's own place
            r.setDestinationUri(android.net.Uri.fromFile(new File(c.getCacheDir(), "download-" + id)));
        }
        // Fetches the requested URL over HTTP and overwrites any earlier file at the destination.
        try (java.io.InputStream in = new URL(shadowOf(r).getUri().toString()).openStream()) {
            Files.copy(in, new File(shadowOf(r).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is marked successful before the broadcast so a receiver that queries the
        // download sees it done; idling then runs that receiver on the main looper.
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        c.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setVersion(int code) {
        Context app = RuntimeEnvironment.getApplication();
        // Changes the versionCode the package manager reports for this app, so both the start-up
        // check and the screen compare against it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    @Test
    public void newerVersionAtStartIsDownloadedAndInstalled() throws Exception {
        MainActivity a = MainActivityTest.startBehindChecks().get();
        UpdateHelper h = updateAtStart(a);
        // Installed 1 against the offered 2, so exactly one download is enqueued, for the app-2
        // apk.
        assertEquals(1, h.version);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://api.panel.example/app_api/app-2.apk", shadowOf(shadowOf(dm).getRequest(h.downloadId)).getUri().toString());
        download(a, dm, h.downloadId);
        assertEquals("apk of version 2", new String(Files.readAllBytes(new File(a.getExternalFilesDir(null), "update.apk").toPath()), "UTF-8"));
        assertInstall(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Checks only the action and the APK MIME type; the data URI is not checked.
     */
    static void assertInstall(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionAtStartDownloadsNothing() throws Exception {
        setVersion(2);
        UpdateHelper h = updateAtStart(MainActivityTest.startBehindChecks().get());
        // -1 means no download was ever enqueued.
        assertEquals(-1L, h.downloadId);
        assertEquals(0, shadowOf((DownloadManager) h.context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** Waits, with a deadline, for the update screen's toast. */
    static UpdateActivity check() throws Exception {
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // Polls in 20 ms steps for up to 15 s, idling the main looper so posted results run; it
        // returns whether or not a toast came, leaving the assertion on its text to the caller.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return u;
    }

    @Test
    public void updateScreenNewerShowsBoxDownloadsInstallsAndCancels() throws Exception {
        UpdateActivity u = check();
        assertEquals("检测到有新的版本了哦~~", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, u.newVersionBox.getVisibility());
        assertEquals("2.0：新增线路，修复已知问题。", u.newVersionText.getText().toString());
        u.findViewById(R.id.update_download).performClick();
        // The query has no filter, so the first row is the one download the click enqueued.
        android.database.Cursor c = u.downloadManager.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(u.apkUrl, shadowOf(shadowOf(u.downloadManager).getRequest(id)).getUri().toString());
        // A completion broadcast that arrives before any file exists must not start an install.
        u.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(u).getNextStartedActivity());
        download(u, u.downloadManager, id);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成"));
        assertInstall(shadowOf(u).getNextStartedActivity());
        // A click on the download's notification must cancel it, leaving no request behind.
        u.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经取消下载", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(u.downloadManager).getRequestCount());
    }

    @Test
    public void updateScreenAlreadyNewest() throws Exception {
        setVersion(2);
        check();
        assertEquals("您当前已经是最新版本啦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateScreenPanelUnreachableIsBadData() throws Exception {
        // Port 1 makes the panel request fail; the old value is put back in finally even when
        // check throws.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            check();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A failed request is reported with the same toast as data in the wrong format.
        assertEquals("数据格式错误请重新再试", ShadowToast.getTextOfLatestToast());
    }
}
