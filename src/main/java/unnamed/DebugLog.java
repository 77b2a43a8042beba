package unnamed;

import android.util.Log;

/**
 * Debug lines of the audio reader controller, each with the milliseconds since init().
 */
final class DebugLog {

    /**
     * Counts from class load until init() restarts the clock.
     */
    private static long start = System.currentTimeMillis();

    static void init() {
        start = System.currentTimeMillis();
    }

    static void log(String text) {
        Log.d("DebugLog", (System.currentTimeMillis() - start) + " " + text);
    }
}
