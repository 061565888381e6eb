// Stand-in for the support library's MediaMetadataCompat: only the member this project calls.
package android.support.v4.media;

public final class MediaMetadataCompat {
    /** Wraps a framework MediaMetadata object; this stand-in keeps nothing of it. */
    public static MediaMetadataCompat ࢶ(Object metadata) {
        return metadata == null ? null : new MediaMetadataCompat();
    }
}
