/*
 * Runnable that sets the music stream volume to zero at once, passing FLAG_SHOW_UI so the system
 * volume panel is shown.
 */
package unnamed;

import android.media.AudioManager;

final class MuteVolumeTask implements Runnable {

    private final AudioManager audioManager;

    MuteVolumeTask(Session controller, AudioManager audioManager) {
        this.audioManager = audioManager;
    }


    @Override
    public final void run() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }
}
