package unnamed;

/**
 * What MainActivity does next: nothing, an autostart connect (and its retry after the VPN
 * permission screen), or waiting for the warning dialog to close.
 */
public final class ActionKind {
    public static final int NONE = 0;
    public static final int AUTOSTART = 1;
    public static final int AUTOSTART_RETRY = 2;
    public static final int WARNING_SHOWN = 3;

    private ActionKind() {
    }
}
