/*
 * A forwarding callback whose six overridden session callbacks each throw AssertionError, so any
 * delivery of them is treated as an impossible state. The constructor passes the target straight
 * to MediaCallbackForwarder, which supplies the remaining behaviour.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.util.List;

public final class MediaControllerCallbackStub extends MediaCallbackForwarder
{
    public MediaControllerCallbackStub(MediaCallbackTarget callback)
    {
        super(callback);
    }

    @Override
    public final void onSessionDestroyed()
    {
        // Throwing instead of ignoring makes an unexpected call fail at once, with the caller's
        // stack trace.
        throw new AssertionError();
    }

    @Override
    public final void onExtrasChanged(Bundle msg)
    {
        throw new AssertionError();
    }

    @Override
    public final void onMetadataChanged(MediaMetadataCompat msg)
    {
        throw new AssertionError();
    }

    @Override
    public final void onVolumeInfoChanged(ParcelableVolumeInfo msg)
    {
        throw new AssertionError();
    }

    @Override
    public final void onTitleChanged(CharSequence msg)
    {
        throw new AssertionError();
    }

    @Override
    public final void onQueueChanged(List<MediaSessionCompat.QueueItem> msg)
    {
        throw new AssertionError();
    }
}
