/*
 * Relays reader events to the reader's listener: a headset attach can start UniMag after the user
 * agrees, a detach stops it, and a loaded config is saved to file before it is reported as a
 * profile.
 */
package unnamed;

import java.io.IOException;

class ReaderCallback implements ReaderEvents {
   final ReaderCore reader;

   ReaderCallback(ReaderCore reader) {
      this.reader = reader;
   }

   public void onHeadsetChanged(boolean attached) {
      if (attached) {
         // An attach is acted on only while DeviceState.state is 0; without a loaded config it is
         // only logged, and startUniMag runs only if the listener answers true.
         if (DeviceState.state == 0) {
            if (this.reader.configStore.getConfig() == null) {
               Logger.warn("SDK", "reader attached, but no config loaded");
            } else if (this.reader.listener.onUserGrantRequest(0, "Device detected in headphone. Press Yes if it is UniMag.")) {
               this.reader.startUniMag();
            }
         }
      } else {
         // The flag is read before stopUniMag runs, so the check below sees the state from before
         // the detach.
         boolean wasConnected = this.reader.connected;
         this.reader.stopUniMag();
         // onDisconnected fires only if the reader was not connected before the detach.
         if (!wasConnected) {
            this.reader.listener.onDisconnected();
            return;
         }
      }

   }

   public void onAutoConfigProgress(int progress) {
      this.reader.listener.onAutoConfigProgress(progress);
   }

   public void onConfigLoaded(ConfigData config) {
      if (config != null) {
         try {
            // A failed save is only logged, and the profile is still reported below.
            ReaderCore.saveConfigToFile(this.reader, config);
         } catch (IOException e) {
            Logger.error("SDK", "***=== saveConfigToFile:" + e.toString());
         }

         this.reader.listener.onProfileFound(ReaderConfig.fromConfigData(config));
      } else {
         // A null config means auto config failed; this is reported through onTimeoutMessage
         // rather than onFailureInfo.
         this.reader.listener.onTimeoutMessage("Auto Config failed.");
      }
   }

   public void onErrorMessage(int code, String message) {
      this.reader.listener.onFailureInfo(code, message);
   }
}
