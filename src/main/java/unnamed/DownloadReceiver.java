/*
 * Reacts to download broadcasts by opening the system package installer on the finished file. It
 * acts only for the download whose id the UpdateHelper holds.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Installs the downloaded update when its download completes.
 */
public final class DownloadReceiver extends BroadcastReceiver {
    final UpdateHelper helper;

    public DownloadReceiver(UpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // -1 is the default when the broadcast carries no id, and it is rejected even if
        // downloadId is also -1.
        if (id == -1L || id != helper.downloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // This is null when the download did not finish successfully.
        Uri apk = manager.getUriForDownloadedFile(id);
        if (apk != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK is required to start an activity from a non-activity context. The read
            // grant lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
