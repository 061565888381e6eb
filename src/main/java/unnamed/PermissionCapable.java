package unnamed;

/**
 * An activity that takes permission results, also when PermissionRequester posts them itself.
 */
public interface PermissionCapable {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
