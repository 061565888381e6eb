/*
 * Supplies PendingIntents keyed by an int and receives dispatched ConnectionEvents; isHandledBy
 * compares providers by identity.
 */
package unnamed;

import android.app.PendingIntent;

public interface PendingIntentProvider
{
    public abstract PendingIntent getPendingIntent(int fl);

    public abstract void dispatch(ConnectionEvent event);
}
