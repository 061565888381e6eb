/*
 * Asks the panel through helper.api for its "update" answer and, only when its versionCode is
 * strictly greater than helper.version, enqueues a DownloadManager request to the file
 * scheduleUpdate prepares. The returned id is kept in helper.downloadId. Any exception ends run
 * quietly, so nothing is downloaded.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Asks the panel for the newest version; a newer one is downloaded with DownloadManager.
 */
public final class DownloadTask implements Runnable {
    final UpdateHelper helper;

    public DownloadTask(UpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = helper.api.request("update");
            // An equal versionCode, e.g. 12 against 12, is not newer and returns.
            if (!"success".equals(answer.optString("status"))
                    || Integer.parseInt(answer.getString("versionCode")) <= helper.version) {
                return;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(answer.getString("url")));
            request.setTitle("更新");
            request.setDestinationUri(Uri.fromFile(UpdateHelper.scheduleUpdate(helper.context)));
            DownloadManager manager = (DownloadManager) helper.context.getSystemService(Context.DOWNLOAD_SERVICE);
            helper.downloadId = manager.enqueue(request);
        } catch (Exception ignored) {
        }
    }
}
