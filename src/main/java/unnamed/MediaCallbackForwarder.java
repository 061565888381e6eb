/*
 * CallbackDispatcher creates this below API 21; it turns each session callback into a numbered
 * message posted through that dispatcher, with the payload as obj. The dispatcher is held weakly,
 * so once it is collected the forwarding callbacks do nothing. The codes must match the cases in
 * CallbackHandler: for example, a repeat-mode change of 2 becomes message 9 with obj Integer 2,
 * and a metadata change becomes message 3.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.ref.WeakReference;
import java.util.List;

class MediaCallbackForwarder extends SessionCallbackBase {

   /**
    * Weak, so this forwarder, which the dispatcher stores as its own stub and callback, does not
    * keep the dispatcher reachable.
    */
   private final WeakReference<CallbackDispatcher> callbackRef;
   MediaCallbackForwarder(CallbackDispatcher dispatcher) {
      this.callbackRef = new WeakReference<>(dispatcher);
   }

   @Override
   public void onExtrasChanged(Bundle extras) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         // Extras go as obj under code 7, which is the case where CallbackHandler sets the
         // Bundle's class loader.
         dispatcher.postMessage(7, extras, null);
      }

   }

   @Override
   public void onMetadataChanged(MediaMetadataCompat metadata) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(3, metadata, null);
      }

   }

   @Override
   public void onVolumeInfoChanged(ParcelableVolumeInfo info) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         Object volumeInfo;
         if(info != null) {
            // A null info posts code 4 with a null obj instead of failing on the field reads;
            // otherwise the five volume fields are copied across in order.
            volumeInfo = new ThresholdConfig(info.volumeType, info.audioStream, info.controlType, info.maxVolume, info.currentVolume);
         } else {
            volumeInfo = null;
         }

         dispatcher.postMessage(4, volumeInfo, null);
      }

   }

   @Override
   public final void onPlaybackStateChanged(PlaybackStateCompat state) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(2, state, null);
      }

   }

   @Override
   public void onTitleChanged(CharSequence title) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(6, title, null);
      }

   }

   @Override
   public final void onSessionEvent(String event, Bundle extras) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         // Unlike the other callbacks, the event name goes in obj and its extras go in the message
         // data, which is why CallbackHandler reads getData() for code 1.
         dispatcher.postMessage(1, event, extras);
      }

   }

   @Override
   public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(5, queue, null);
      }

   }


   @Override
   public final void onShuffleChanged(boolean enabled) {

   }

   @Override
   public final void onSessionReady() {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         // Codes 13 and 8 carry no payload, and CallbackHandler has no case for either, so both
         // reach its default branch.
         dispatcher.postMessage(13, null, null);
      }

   }

   @Override
   public final void onShuffleModeChanged(int shuffleMode) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         // Ints and booleans are boxed because Message.obj holds an Object; CallbackHandler
         // unboxes codes 9, 11 and 12 back to their primitive values.
         dispatcher.postMessage(12, Integer.valueOf(shuffleMode), null);
      }

   }

   @Override
   public void onSessionDestroyed() {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(8, null, null);
      }

   }

   @Override
   public final void onCaptioningEnabledChanged(boolean enabled) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(11, Boolean.valueOf(enabled), null);
      }

   }

   @Override
   public final void onRepeatModeChanged(int repeatMode) {
      CallbackDispatcher dispatcher = this.callbackRef.get();
      if(dispatcher != null) {
         dispatcher.postMessage(9, Integer.valueOf(repeatMode), null);
      }

   }
}
