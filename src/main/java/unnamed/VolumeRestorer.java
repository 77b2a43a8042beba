/*
 * Sets the music stream to its maximum minus AppSettings.volumeOffset without showing any UI, then
 * reads the volume back and posts a VolumeSetter on the session handler to try again if the
 * reading differs.
 */
package unnamed;

import android.media.AudioManager;

final class VolumeRestorer implements Runnable {
   private Session owner;
   private final AudioManager audioManager;

   VolumeRestorer(Session owner, AudioManager audioManager) {
      this.owner = owner;
      this.audioManager = audioManager;
   }

   public final void run() {
      this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AppSettings.volumeOffset, 0);
      // For example, a maximum of 15 and an offset of 2 give a target of 13; any other reading
      // triggers the retry.
      if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AppSettings.volumeOffset) {
         this.owner.handler.post(new VolumeSetter(this, this.audioManager));
      }

   }
}
