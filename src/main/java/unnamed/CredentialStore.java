package unnamed;

import android.content.SharedPreferences;

/**
 * Keeps a credential of one kind for one profile, under the key kind.profile.
 */
public final class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void save(String kind, String profile, String value) {
        prefs.edit().putString(kind + "." + profile, value).apply();
    }
}
