package unnamed;

/**
 * Where MainActivity took the profile it shows from.
 */
public final class ProfileSource {
    public static final int DEFAULT = 0;
    public static final int ACTIVE = 1;
    public static final int REQUESTED = 2;
    public static final int DISPLAYED = 3;
    public static final int PREFERENCE = 4;
    public static final int FIRST = 5;

    private ProfileSource() {
    }
}
