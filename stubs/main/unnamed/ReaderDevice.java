// Stand-in for the Rambler vendor's audio reader controller; its inputs are the simulated reader on the jack and the card swiped.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class ReaderDevice {
   /** The KSN of the Rambler on the jack, or null when none is plugged in. */
   public static String deviceKsn;
   /** How long the reader waits for a swipe. */
   public static final long SWIPE_WAIT_MS = 30000;
   static final long ANSWER_MS = 1000;
   private static ReaderDevice current;

   private final Context context;
   private final RamblerDeviceListener listener;
   private final Handler main = new Handler(Looper.getMainLooper());
   private ReaderState state = ReaderState.STATE_IDLE;
   private boolean reportPlugChanges = true;

   private final Runnable swipeTimeout = new Runnable() {
      public void run() {
         state = ReaderState.STATE_IDLE;
         listener.onTimeout();
      }
   };

   private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         if (isInitialStickyBroadcast() || !reportPlugChanges) {
            return;
         }
         if (intent.getIntExtra("state", 0) == 1) {
            listener.onDevicePluggedIn();
         } else {
            listener.onDeviceUnplugged();
         }
      }
   };

   public ReaderDevice(Context context, RamblerDeviceListener listener) {
      this.context = context;
      this.listener = listener;
      current = this;
      context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG), null, main);
   }

   /** Swipes a card through the Rambler: the raw track text as the reader reads it. */
   public static void swipe(final String tracks) {
      final ReaderDevice device = current;
      if (device == null || device.state != ReaderState.STATE_WAITING_FOR_SWIPE) {
         return;
      }
      device.stopReader();
      device.main.post(new Runnable() {
         public void run() {
            device.listener.onSwipeDetected();
            HashMap data = decode(tracks, deviceKsn);
            if (data == null) {
               device.listener.onDecodeError(ReaderError.BAD_SWIPE);
            } else {
               device.listener.onDecodeComplete(data);
            }
         }
      });
   }

   /** Reads track 1 ("%B" PAN "^" NAME "^" YYMM ...); the tracks are passed on hex-encoded, not encrypted. */
   static HashMap decode(String tracks, String ksn) {
      String[] fields = tracks.split("\\^");
      if (fields.length < 3 || !fields[0].matches("%B\\d{12,19}") || !fields[2].matches("\\d{4}.*")) {
         return null;
      }
      String pan = fields[0].substring(2);
      StringBuilder hex = new StringBuilder();
      for (byte b : tracks.getBytes()) {
         hex.append(String.format("%02X", b));
      }
      HashMap data = new HashMap();
      data.put("maskedPAN", pan.substring(0, 4) + pan.substring(4, pan.length() - 4).replaceAll("\\d", "*") + pan.substring(pan.length() - 4));
      data.put("expiryDate", fields[2].substring(0, 4));
      data.put("cardHolderName", fields[1]);
      data.put("encTracks", hex.toString());
      data.put("ksn", ksn);
      return data;
   }

   public void configure(boolean reportPlugChanges) {
      this.reportPlugChanges = reportPlugChanges;
   }

   public ReaderState getState() {
      return state;
   }

   public boolean isDevicePlugged() {
      return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
   }

   /** Asks the reader for its KSN; with no Rambler on the jack the answer is empty. */
   public void getKsn() {
      final String ksn = isDevicePlugged() && deviceKsn != null ? deviceKsn : "";
      main.postDelayed(new Runnable() {
         public void run() {
            listener.onKsnReceived(ksn);
         }
      }, ANSWER_MS);
   }

   public void startReader() {
      if (!isDevicePlugged()) {
         main.post(new Runnable() {
            public void run() {
               listener.onNoDeviceDetected();
            }
         });
         return;
      }
      state = ReaderState.STATE_WAITING_FOR_SWIPE;
      main.post(new Runnable() {
         public void run() {
            listener.onWaitingForSwipe();
         }
      });
      main.postDelayed(swipeTimeout, SWIPE_WAIT_MS);
   }

   public void stopReader() {
      state = ReaderState.STATE_IDLE;
      main.removeCallbacks(swipeTimeout);
   }

   public void release() {
      stopReader();
      main.removeCallbacksAndMessages(null);
      context.unregisterReceiver(headsetReceiver);
      if (current == this) {
         current = null;
      }
   }
}
