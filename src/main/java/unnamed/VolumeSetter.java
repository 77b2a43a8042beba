/*
 * Sets the music stream to its maximum minus AppSettings.volumeOffset and passes FLAG_SHOW_UI so
 * the system volume panel appears; VolumeRestorer posts it as a retry.
 */
package unnamed;

import android.media.AudioManager;

final class VolumeSetter implements Runnable {
   private final AudioManager audioManager;

   VolumeSetter(VolumeRestorer payload, AudioManager audioManager) {
      this.audioManager = audioManager;
   }

   public final void run() {
      this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AppSettings.volumeOffset, AudioManager.FLAG_SHOW_UI);
   }
}
