/*
 * Sets the music stream volume to its maximum minus AppSettings.volumeOffset and passes
 * FLAG_SHOW_UI so the system volume panel is shown when it runs.
 */
package unnamed;

import android.media.AudioManager;

final class VolumeSetterAlt implements Runnable {
   private final AudioManager audioManager;

   VolumeSetterAlt(Session payload, AudioManager audioManager) {
      this.audioManager = audioManager;
   }

   public final void run() {
      this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AppSettings.volumeOffset, AudioManager.FLAG_SHOW_UI);
   }
}
