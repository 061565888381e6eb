// Stand-in for the support library's MediaSessionCompat: only the member this project calls.
package android.support.v4.media.session;

import android.os.Bundle;

public final class MediaSessionCompat {
    /** Makes a received bundle safe to read by setting this class loader on it. */
    public static void ࢶ(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(MediaSessionCompat.class.getClassLoader());
        }
    }
}
