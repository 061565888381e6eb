// Stand-in for the support library's PlaybackStateCompat: only the member this project calls.
package android.support.v4.media.session;

public final class PlaybackStateCompat {
    /** Wraps a framework PlaybackState object; this stand-in keeps nothing of it. */
    public static PlaybackStateCompat ࢶ(Object state) {
        return state == null ? null : new PlaybackStateCompat();
    }
}
