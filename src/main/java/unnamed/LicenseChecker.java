package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Holds the SHA-1 fingerprint of the app's signing certificate (AA:BB:...), or an empty string
 * when the package has no signature, for MainActivity to compare with the expected one.
 */
public final class LicenseChecker {
    public final Activity activity;
    public String expected;

    public LicenseChecker(Activity activity) {
        this.activity = activity;
        this.expected = fingerprint(activity);
    }

    private static String fingerprint(Activity activity) {
        StringBuilder hex = new StringBuilder();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
            }
        } catch (Exception e) {
            return "";
        }
        return hex.toString();
    }
}
