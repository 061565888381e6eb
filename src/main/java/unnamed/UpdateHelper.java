package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * The update at start: the installed version, the panel to ask and the download under way.
 */
public final class UpdateHelper {
    public final Context context;
    public ApiClient api;
    public int version;
    public long downloadId = -1L;

    public UpdateHelper(Context context) {
        this.context = context;
    }

    public static int fetchVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Where the newest apk is downloaded to; an earlier one is removed first. */
    public static File scheduleUpdate(Context context) {
        File apk = new File(context.getExternalFilesDir(null), "update.apk");
        apk.delete();
        return apk;
    }
}
