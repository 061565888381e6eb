/*
 * Linear search by display name. With duplicate names the first match wins, and null means no
 * profile has that name.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The imported profiles, in file-name order.
 */
public final class ProfileList extends ArrayList<Profile> {
    public Profile findByName(String name) {
        for (Profile profile : this) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }
}
