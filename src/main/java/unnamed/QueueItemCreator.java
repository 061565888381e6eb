/*
 * Delegates parcel reading to QueueItem.CREATOR and builds typed QueueItem arrays for the raw
 * Creator interface.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Raw Parcelable.Creator for MediaSessionCompat.QueueItem; callers must cast what it returns.
 */
public final class QueueItemCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return MediaSessionCompat.QueueItem.CREATOR.createFromParcel(parcel);
    }

    public final Object[] newArray(int size)
    {
        // Elements start null; a negative size throws NegativeArraySizeException.
        return new MediaSessionCompat.QueueItem[size];
    }
}
