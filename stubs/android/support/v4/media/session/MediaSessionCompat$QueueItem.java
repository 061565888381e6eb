// Stand-in for the support library's MediaSessionCompat.QueueItem: only the members this project calls.
package android.support.v4.media.session;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class MediaSessionCompat$QueueItem {
    public final long queueId;

    public MediaSessionCompat$QueueItem(Parcel parcel) {
        queueId = parcel.readLong();
    }

    private MediaSessionCompat$QueueItem(long queueId) {
        this.queueId = queueId;
    }

    /** Wraps a list of framework queue items, keeping their position as the queue id. */
    public static List<MediaSessionCompat$QueueItem> ࢶ(List<?> items) {
        if (items == null) {
            return null;
        }
        List<MediaSessionCompat$QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            queue.add(new MediaSessionCompat$QueueItem(i));
        }
        return queue;
    }
}
