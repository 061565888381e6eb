/*
 * Gives each of the thirteen MediaSessionCallback hooks an empty body. A subclass overrides only
 * the events it handles, such as metadata, playback state, queue, volume, shuffle or repeat
 * changes, and inherits a no-op for the rest. The class is abstract and package-private, so it is
 * used only through subclasses in this package.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

/**
 * The session callbacks, each doing nothing until a subclass overrides it.
 */
abstract class SessionCallbackBase implements MediaSessionCallback {
    public void onExtrasChanged(Bundle extras) {}
    public void onMetadataChanged(MediaMetadataCompat metadata) {}
    public void onVolumeInfoChanged(ParcelableVolumeInfo info) {}
    public void onPlaybackStateChanged(PlaybackStateCompat state) {}
    public void onTitleChanged(CharSequence title) {}
    public void onSessionEvent(String event, Bundle extras) {}
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {}
    public void onShuffleChanged(boolean enabled) {}
    public void onSessionReady() {}
    public void onShuffleModeChanged(int shuffleMode) {}
    public void onSessionDestroyed() {}
    public void onCaptioningEnabledChanged(boolean enabled) {}
    public void onRepeatModeChanged(int repeatMode) {}
}
