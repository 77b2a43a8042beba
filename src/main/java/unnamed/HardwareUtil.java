package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Phone quirks of the audio link: whether the volume goes to zero only after a delay on unplug,
 * and whether the audio route must be put back afterwards.
 */
final class HardwareUtil {

    /**
     * Both start false.
     */
    static boolean delayedReset = false;
    static boolean restoreAudio = false;

    // back to the normal audio mode with the speaker off
    static void restoreAudioRoute() {
        // ReaderGlobals.context must be set first; the audio service comes from it.
        AudioManager audio = (AudioManager) ReaderGlobals.context.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.setSpeakerphoneOn(false);
    }
}
