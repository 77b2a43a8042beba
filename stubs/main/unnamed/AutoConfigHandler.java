// Stand-in for the Shuttle vendor's audio-jack reader object; its inputs are the simulated reader on the jack and the card swiped.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AutoConfigHandler extends ReaderCore {
   /** The Shuttle on the jack: the lowest output volume it answers at, or null when none is plugged in. */
   public static Integer deviceVolume;

   private boolean enabled;

   private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         if (enabled) {
            events.onHeadsetChanged(intent.getIntExtra("state", 0) == 1);
         }
      }
   };

   public AutoConfigHandler(ReaderListener listener, Context context) {
      super(listener, context);
   }

   /** Swipes a card through the Shuttle: the raw track text as the reader reads it. */
   public static void swipe(String tracks) {
      final ReaderCore core = current;
      if (core != null && core.swiping && core.connected) {
         core.cancelTransaction();
         final byte[] data = tracks.getBytes();
         core.main.post(new Runnable() {
            public void run() {
               core.listener.onCardData((byte) 0, data);
            }
         });
      }
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /** Sets the swipe wait in seconds; zero or less waits without end. */
   public void setSwipeTimeoutSeconds(int seconds) {
      swipeTimeoutSeconds = seconds;
   }

   public void register() {
      context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG), null, main);
   }

   public void setConfigFile(String path) {
      configPath = path;
   }

   public void loadConfig(boolean apply) {
      ConfigData data = readConfig(configPath);
      configStore.config = data;
      activate(data);
   }

   /** Runs after the config is loaded: a reader already on the jack is powered up. */
   public void onConfigLoaded() {
      if (enabled && headsetOn()) {
         events.onHeadsetChanged(true);
      }
   }

   /** Starts waiting for a swipe. */
   public void waitForSwipe() {
      if (connected) {
         startSwipe();
      }
   }

   /** Stops waiting for a swipe. */
   public void cancelSwipe() {
      facade.cancelTransaction();
   }

   public void startAutoConfig(String path, boolean fromStart) {
      DeviceState.state = 1;
      sweep(1, path);
   }

   /** Runs on a background thread: the profile becomes the active config and the reader is powered up with it. */
   public void connectWithProfile(ReaderConfig profile) {
      ConfigData data = profile.toConfigData();
      fromProfile = true;
      activate(data);
      main.post(new Runnable() {
         public void run() {
            startUniMag();
         }
      });
   }

   public void stop() {
      try {
         context.unregisterReceiver(headsetReceiver);
      } catch (IllegalArgumentException ignored) {
      }
   }

   public void release() {
      main.removeCallbacksAndMessages(null);
      connected = false;
      swiping = false;
      DeviceState.state = 0;
      requestQueue.shutdown();
      if (current == this) {
         current = null;
      }
   }
}
