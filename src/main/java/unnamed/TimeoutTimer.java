package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one TransactionStep once, a number of seconds later, on the main thread; scheduling again
 * replaces the pending step.
 */
class TimeoutTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TransactionStep pending;

    void schedule(int seconds, TransactionStep step) {
        // Cancelling first keeps at most one step pending, and the replaced step never runs.
        cancel();
        pending = step;
        // The seconds are widened to long before multiplying, so large values do not overflow int.
        handler.postDelayed(step, seconds * 1000L);
    }

    void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
