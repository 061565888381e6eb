/*
 * Chooses a callback stub by API level and relays events to an attached handler as numbered
 * messages, dropping them while no handler is set.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

public abstract class CallbackDispatcher implements IBinder.DeathRecipient {
   public MediaSessionCallback callback;
   CallbackHandler handler;
   final Object stub;

   public CallbackDispatcher() {
      // API 21 and up wraps a MediaSessionCallbackProxy and leaves callback null; older levels use
      // one forwarder as both the stub and the callback.
      if(Build.VERSION.SDK_INT >= 21) {
         MediaSessionCallbackProxy proxy = new MediaSessionCallbackProxy(this);
         this.stub = new ObserverProxy<>(proxy);
      } else {
         MediaCallbackForwarder forwarder = new MediaCallbackForwarder(this);
         this.stub = forwarder;
         this.callback = forwarder;
      }
   }

   public final void postMessage(int what, Object obj, Bundle data) {
      CallbackHandler currentHandler = this.handler;
      if(currentHandler != null) {
         Message message = currentHandler.obtainMessage(what, obj);
         message.setData(data);
         message.sendToTarget();
      }
   }
}
