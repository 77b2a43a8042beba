package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tells whether a wired headset (the audio-jack reader) is plugged in.
 */
final class HeadsetReceiver {
    private HeadsetReceiver() {
    }

    static boolean isPlugged(Context context) {
        // Falls back to WisePadController.context; with neither context, reports unplugged.
        Context c = context != null ? context : WisePadController.context;
        AudioManager audio = c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.isWiredHeadsetOn();
    }
}
