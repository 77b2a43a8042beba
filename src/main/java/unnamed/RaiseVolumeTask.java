package unnamed;

import android.media.AudioManager;

/**
 * Runnable that sets music volume to its maximum minus the global volume offset and shows the system
 * volume UI.
 */
final class RaiseVolumeTask implements Runnable {

    private final AudioManager am;

    RaiseVolumeTask(SwipeDeviceController owner, AudioManager am) {
        this.am = am;
    }

    public void run() {
        // With a maximum of 15 and an offset of 2, the volume becomes 13.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                - ReaderGlobals.volumeOffset, AudioManager.FLAG_SHOW_UI);
    }
}
