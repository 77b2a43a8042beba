/*
 * Runnable that sets the music stream volume to zero and shows the system volume UI; the
 * controller argument is ignored.
 */
package unnamed;

import android.media.AudioManager;

final class MuteStreamTask implements Runnable {

    private final AudioManager am;

    MuteStreamTask(SwipeDeviceController owner, AudioManager am) {
        this.am = am;
    }

    public final void run() {
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }
}
