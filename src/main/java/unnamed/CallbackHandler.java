/*
 * Handles the numbered media messages that CallbackDispatcher posts, and does nothing while active
 * is false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;

public final class CallbackHandler extends Handler {
    boolean active;

    @Override
    public final void handleMessage(Message message) {
        if (!this.active) {
            return;
        }
        switch (message.what) {
            case 1: {
                // Code 1 is a session event whose extras travel in the message data rather than in
                // obj, so the class loader is set on getData().
                MediaSessionCompat.ensureClassLoader(message.getData());
                break;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                break;
            }
            case 5: {
                return;
            }
            case 6: {
                return;
            }
            case 7:
                // Code 7 carries the changed extras Bundle as obj, and its class loader is set so
                // that parcelable values in it can be unpacked.
                Bundle extras = (Bundle) message.obj;
                MediaSessionCompat.ensureClassLoader(extras);
                return;
            case 9:
                ((Integer) message.obj).intValue();
                return;
            case 11:
                ((Boolean) message.obj).booleanValue();
                return;
            case 12:
                ((Integer) message.obj).intValue();
                return;
            default:
                break;
        }
    }
}
