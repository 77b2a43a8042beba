/*
 * Runnable that waits 300 ms and then mutes the music stream, so muting happens after the headset
 * unplug has settled.
 */
package unnamed;

import android.media.AudioManager;

final class DelayedMuteTask implements Runnable {

    private final AudioManager audioManager;

    DelayedMuteTask(HeadsetPlugReceiver2 headsetPlugReceiver2, AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupted wait is only printed, and the mute below still runs.
            e.printStackTrace();
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }
}
