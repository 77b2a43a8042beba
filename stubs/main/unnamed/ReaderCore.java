// Stand-in for the Shuttle vendor's reader core: a simulated Shuttle on the headset jack (inputs on AutoConfigHandler).
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ReaderCore {
   /** The reader link is tried at output volumes 1 to MAX_VOLUME. */
   static final int MAX_VOLUME = 10;
   static final long ANSWER_MS = 1000;
   static final long STEP_MS = 300;
   static int counter;
   static ReaderCore current;

   final ReaderListener listener;
   final ReaderListener driver;
   final Context context;
   final Handler main = new Handler(Looper.getMainLooper());
   final ReaderEvents events = new ReaderCallback(this);
   final ReaderFacade facade = new ReaderFacade(this);
   final ExecutorService requestQueue = Executors.newSingleThreadExecutor();
   final Store configStore = new Store();
   ConfigData config = new ConfigData();
   DeviceModel model = DeviceModel.UNKNOWN;
   boolean connected;
   boolean transactionStarted;
   String configPath;
   boolean fromProfile;
   boolean swiping;
   int swipeTimeoutSeconds;

   private final Runnable probe = new Runnable() {
      public void run() {
         answer();
      }
   };

   private final Runnable swipeTimeout = new Runnable() {
      public void run() {
         swiping = false;
         listener.onTimeoutMessage("Swipe timeout: please swipe card again");
      }
   };

   /** The config loaded from the config file. */
   static final class Store {
      ConfigData config;

      ConfigData getConfig() {
         return config;
      }
   }

   ReaderCore(ReaderListener listener, Context context) {
      this.listener = listener;
      this.driver = listener;
      this.context = context;
      current = this;
   }

   ExecutorService getRequestQueue() {
      return requestQueue;
   }

   boolean headsetOn() {
      return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
   }

   void activate(ConfigData data) {
      data.session = this;
      config = data;
   }

   /** Powers the reader up at the active config's volume; it answers, or the link times out. */
   void startUniMag() {
      DeviceState.state = 1;
      main.removeCallbacks(probe);
      main.postDelayed(probe, ANSWER_MS);
   }

   private void answer() {
      Integer need = AutoConfigHandler.deviceVolume;
      if (need == null || !headsetOn()) {
         DeviceState.state = 0;
         listener.onTimeoutMessage("Timeout error: no reader answered");
      } else if (config.getVolume() >= need) {
         connected = true;
         facade.startTransaction(new RequestTool(this));
      } else {
         DeviceState.state = 0;
         if (fromProfile) {
            listener.onCalibrationNeeded();
         } else {
            events.onErrorMessage(1, "No answer at volume " + config.getVolume());
         }
      }
   }

   /** Powers the reader down after a detach; a connected reader reports the disconnect. */
   void stopUniMag() {
      DeviceState.state = 0;
      main.removeCallbacksAndMessages(null);
      swiping = false;
      if (connected) {
         connected = false;
         listener.onDisconnected();
      }
   }

   void startSwipe() {
      swiping = true;
      main.post(new Runnable() {
         public void run() {
            listener.onReadyToSwipe();
         }
      });
      if (swipeTimeoutSeconds > 0) {
         main.postDelayed(swipeTimeout, swipeTimeoutSeconds * 1000L);
      }
   }

   void cancelTransaction() {
      swiping = false;
      main.removeCallbacks(swipeTimeout);
   }

   /** Tries the link at each volume in turn, reporting progress, until the reader answers; the other settings come from the file. */
   void sweep(final int volume, final String path) {
      main.postDelayed(new Runnable() {
         public void run() {
            events.onAutoConfigProgress(volume * 100 / MAX_VOLUME);
            Integer need = AutoConfigHandler.deviceVolume;
            if (need != null && headsetOn() && volume >= need) {
               ConfigData found = readConfig(path);
               found.setVolume(volume);
               events.onConfigLoaded(found);
            } else if (volume == MAX_VOLUME) {
               DeviceState.state = 0;
               events.onConfigLoaded(null);
            } else {
               sweep(volume + 1, path);
            }
         }
      }, STEP_MS);
   }

   static ConfigData readConfig(String path) {
      ConfigData data = new ConfigData();
      if (path == null) {
         return data;
      }
      try (FileInputStream in = new FileInputStream(path)) {
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(in, null);
         while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String volume = parser.getEventType() == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "volume") : null;
            if (volume != null) {
               data.setVolume(Integer.parseInt(volume));
            }
         }
      } catch (Exception e) {
         Logger.warn("SDK", "config file not read: " + e);
      }
      return data;
   }

   static void saveConfigToFile(ReaderCore core, ConfigData config) throws IOException {
      if (core.configPath != null) {
         try (FileWriter out = new FileWriter(core.configPath)) {
            out.write("<config volume=\"" + config.getVolume() + "\" />\n");
         }
      }
   }
}
