/*
 * Countdown for a RamblerReader's custom swipe timeout. Each tick decrements the reader's
 * remainingSeconds so that a restarted countdown can resume from it. On finish it stops the
 * session and reports a swipe timeout to the owning Reader.
 */
package unnamed;

import android.os.CountDownTimer;

class RamblerTimeoutTimer extends CountDownTimer
{
    private final RamblerReader reader;

    RamblerTimeoutTimer(RamblerReader reader, long millisInFuture, long countDownInterval) {

        super(millisInFuture, countDownInterval);
        this.reader = reader;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        reader.remainingSeconds--;
    }

    @Override
    public void onFinish() {
        Logger2.log("RamblerReader custom timeout");
        // The session is stopped even when no Reader is attached.
        reader.stopSession();

        if (reader.reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }
        reader.reader.onSwipeTimeout();
    }
}
