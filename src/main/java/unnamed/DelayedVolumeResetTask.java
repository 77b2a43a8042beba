/*
 * Runnable that pauses 300 ms and then sets the music stream volume to zero, off the thread that
 * starts it.
 */
package unnamed;

import android.media.AudioManager;

final class DelayedVolumeResetTask implements Runnable {

    private final AudioManager audioManager;

    DelayedVolumeResetTask(final HeadsetPlugReceiver receiver, final AudioManager audioMgr) {
        this.audioManager = audioMgr;
    }

    @Override public final void run() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An interrupted sleep is only logged, so the volume is still set to zero, just earlier.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }
}
