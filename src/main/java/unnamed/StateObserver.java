/*
 * Media session events arrive here. Queue, playback state and metadata come untyped, so
 * implementers must cast them. Volume comes as five separate ints, in this order: volume type,
 * audio stream, control type, max volume, current volume.
 */
package unnamed;

import java.util.List;

/**
 * Callbacks for media session changes; implementers must provide all eight methods.
 */
public interface StateObserver
{
    public abstract void onConnected();

    public abstract void onQueueChanged(List<?> queue);

    public abstract void onPlaybackStateChanged(Object state);

    public abstract void onVolumeInfoChanged(int volumeType, int audioStream, int controlType, int maxVolume, int currentVolume);

    public abstract void onDisconnected();

    public abstract void onReset();

    public abstract void onMetadataChanged(Object metadata);

    public abstract void onIdle();
}
