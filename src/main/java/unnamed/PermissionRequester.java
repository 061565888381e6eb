/*
 * Requests runtime permissions from an activity unless a remembered request already reports them
 * granted. On API 23 and above it asks the activity directly with request code 1. On older
 * versions it posts a PermissionResultRunnable to the main thread, and only for PermissionCapable
 * activities.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class PermissionRequester extends BasePermissionHelper
{
    /**
     * Static, so it is shared by all callers; while it is null the granted check is skipped and
     * the request goes ahead.
     */
    private static PermissionState currentRequest;

    public static void ensurePermissions(Activity activity, String[] permissions)
    {
        if (currentRequest != null)
        {
            PermissionState state = currentRequest;
            if (state.isGranted())
            {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 23)
        {
            activity.requestPermissions(permissions, 1);
        }
        else
        {
            // Below API 23, any other activity gets neither a request nor a posted callback.
            if (activity instanceof PermissionCapable)
            {
                new Handler(Looper.getMainLooper()).post(new PermissionResultRunnable(permissions, activity));
            }
        }
    }

}
