package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Below API 23 permissions are granted at install: reports each one to the activity as granted
 * or denied by its current state, under request code 1.
 */
final class PermissionResultRunnable implements Runnable {
    final String[] permissions;
    final Activity activity;

    PermissionResultRunnable(String[] permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = BasePermissionHelper.isGranted(activity, permissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        ((PermissionCapable) activity).onRequestPermissionsResult(1, permissions, results);
    }
}
