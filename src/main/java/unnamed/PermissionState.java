package unnamed;

/**
 * A permission request whose outcome PermissionRequester may reuse.
 */
public interface PermissionState {
    boolean isGranted();
}
