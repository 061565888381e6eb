/*
 * Receives framework-style session callbacks for API 21 and up, where CallbackDispatcher wraps it
 * in an ObserverProxy. Each method looks up its dispatcher through a weak reference before acting.
 * Payloads arrive as plain Objects or raw ints and are converted to the support library's compat
 * types with its from helpers.
 */
package unnamed;

import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.ref.WeakReference;
import java.util.List;

final class MediaSessionCallbackProxy implements StateObserver {

   /**
    * Weak, so a callback that outlives the dispatcher finds null and does nothing.
    */
   private final WeakReference<CallbackDispatcher> callbackRef;
   MediaSessionCallbackProxy(CallbackDispatcher dispatcher) {
      this.callbackRef = new WeakReference<>(dispatcher);
   }

   @Override
   public final void onConnected() {
      CallbackDispatcher dispatcher = this.callbackRef.get();
   }

   @Override
   public final void onVolumeInfoChanged(int volumeType, int audioStream, int controlType, int maxVolume, int currentVolume) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         new ThresholdConfig(volumeType, audioStream, controlType, maxVolume, currentVolume);
      }

   }

   @Override
   public final void onPlaybackStateChanged(Object state) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      // Converts only when the dispatcher has no callback set, which holds on the API 21 path
      // because CallbackDispatcher leaves callback null there.
      if(dispatcher != null && dispatcher.callback == null) {
         PlaybackStateCompat.fromPlaybackState(state);
      }

   }

   @Override
   public final void onQueueChanged(List<?> queue) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         // fromQueueItemList converts each framework queue item to the compat QueueItem type.
         MediaSessionCompat.QueueItem.fromQueueItemList(queue);
      }

   }

   @Override
   public final void onDisconnected() {
      CallbackDispatcher dispatcher = this.callbackRef.get();
   }

   @Override
   public final void onReset() {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         MediaSessionCallback sessionCallback = dispatcher.callback;
         if(sessionCallback != null) {
            int sdkInt = Build.VERSION.SDK_INT;
         }
      }

   }

   @Override
   public final void onMetadataChanged(Object metadata) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         // fromMediaMetadata wraps the framework MediaMetadata object in its compat type.
         MediaMetadataCompat.fromMediaMetadata(metadata);
      }

   }

   @Override
   public final void onIdle() {
      CallbackDispatcher dispatcher = this.callbackRef.get();
   }
}
