package unnamed;

import android.media.AudioManager;

/**
 * Retry step that sets the music stream to its maximum minus AppSettings.volumeOffset.
 */
final class VolumeSetter implements Runnable {
   private final AudioManager audioManager;

   VolumeSetter(VolumeRestorer payload, AudioManager audioManager) {
      this.audioManager = audioManager;
   }

   public final void run() {
      // Flag 1 is FLAG_SHOW_UI, so this retry shows the system volume panel.
      this.audioManager.setStreamVolume(3, this.audioManager.getStreamMaxVolume(3) - AppSettings.volumeOffset, 1);
   }
}
