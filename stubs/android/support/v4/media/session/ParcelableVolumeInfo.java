// Stand-in for the support library's ParcelableVolumeInfo: only the fields this project reads
// (volume type, audio stream, control type, maximum and current volume).
package android.support.v4.media.session;

public final class ParcelableVolumeInfo {
    public int ࢶ;
    public int ࢷ;
    public int ࢸ;
    public int ࢶࢶ;
    public int ࢶࢷ;
}
