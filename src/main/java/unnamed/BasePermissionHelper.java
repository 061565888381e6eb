package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission checks shared by the permission helpers.
 */
public class BasePermissionHelper {
    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
