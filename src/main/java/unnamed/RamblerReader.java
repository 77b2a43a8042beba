/*
 * Drives a ReaderDevice for a swipe reader and translates its listener callbacks into Reader
 * events. connectDevice creates and configures the device, and requestKsn then asks for a KSN
 * until a non-empty one arrives (connected) or the attempt limit is reached (device timeout).
 * startSession starts reading when the device is idle, and a custom swipe timeout is counted down
 * by a RamblerTimeoutTimer that shares remainingSeconds with this class. Device timeouts restart
 * reading without resetting that count, so the custom limit spans restarts. A decoded swipe map
 * becomes a Card whose card data packs the KSN length, the KSN and the encrypted tracks.
 */
package unnamed;

import android.content.Context;
import android.os.CountDownTimer;

import com.ralnenor.models.Card;
import com.ralnenor.models.Reader;
import com.ralnenor.models.ReaderType;
import com.ralnenor.util.CardType;

import java.util.HashMap;

public final class RamblerReader implements RamblerDeviceListener
{
    //region Constructors
    public RamblerReader(Context context, Reader reader, boolean autoConfigure) {
        this.context = context;
        this.reader = reader;
        if (autoConfigure) {
            // Auto-config sessions allow 12 KSN requests instead of 5 before giving up with a
            // device timeout.
            this.maxAttempts = 12;
        } else {
            this.maxAttempts = 5;
        }
    }

    //endregion

    //region Reader Device Methods
    public void startSession() {

        // report a disconnection if the device is not plugged in
        if (!device.isDevicePlugged()) {
            reader.onReaderDisconnected();
            return;
        }

        // Passing true makes a new session start from the full swipeTimeoutSeconds.
        startIfIdle(true);
    }

    public boolean isDeviceActive() {
        return device != null && device.isDevicePlugged();
    }
    //endregion

    //region Public Members for Timeout
    public void setSwipeTimeout(int value) {
        // The default of -1 means there is no custom timeout, so a device timeout is reported
        // directly as a swipe timeout.
        swipeTimeoutSeconds = value;
    }
    //endregion

    //region Private Members
    final Reader reader;
    private final int maxAttempts;
    /**
     * Counts KSN requests since the last connectDevice.
     */
    private int attempts;
    private ReaderDevice device;
    private final Context context;
    private int swipeTimeoutSeconds = -1;
    /**
     * Package-private so that RamblerTimeoutTimer can decrement it on each tick; startCountdown
     * reuses it when it is not resetting.
     */
    int remainingSeconds = -1;
    private CountDownTimer countdownTimer;
    //endregion

    //region Private Helpers
    public synchronized void requestKsn() {
        Logger2.log("getKsn attempt: " + attempts);
        if (reader == null) {
            return;
        }
        if (device == null) {
            reader.onDeviceTimeout();
        } else if (attempts < maxAttempts) {
            attempts++;
            device.getKsn();
        } else {
            reader.onDeviceTimeout();
        }
    }

    public void connectDevice()
    {
        // Resetting here gives every reconnect the full retry budget.
        attempts = 0;
        device = new ReaderDevice(context, this);
        device.configure(false);

        // stop the device right away if it is not idle
        if (device.getState() != ReaderState.STATE_IDLE) {
            device.stopReader();
        }

    }

    public void disconnectDevice() {
        if (device != null) {
            if (device.getState() != ReaderState.STATE_IDLE) {
                // Errors from stopping are ignored so that release still runs.
                try {
                device.stopReader();
                } catch (Exception ignored) {
                }
            }
            cancelCountdown();
            device.release();
            // Cleared so that isDeviceActive returns false and requestKsn reports a timeout.
            device = null;
        }
    }

    /**
     * Any missing or short maskedPAN or expiryDate throws here, and onDecodeComplete turns that
     * into a swipe failure.
     */
    private Card buildCard(HashMap swipeData) {
        String trackData;
        String panInfo = (String) swipeData.get("maskedPAN");
        String expDate = (String) swipeData.get("expiryDate");
        String maskedTrackData = (String) swipeData.get("encTracks");
        String holderName = (String) swipeData.get("cardHolderName");

        // fall back to the alternate key spelling
        if (holderName == null) {
            holderName = (String) swipeData.get("cardholderName");
        }
        if (holderName != null) {
            holderName = holderName.trim();
        }

        String ksn = (String) swipeData.get("ksn");
        // For example, "4111********1111" gives scheme "4111", last4 "1111" and the display "****
        // **** ****1111", with no space before the last four.
        String scheme = panInfo.substring(0, 4);
        String last4 = panInfo.substring(panInfo.length() - 4, panInfo.length());
        panInfo = "**** **** ****" + last4;
        // expiryDate is read as YYMM, so "2512" gives year 25 and month 12.
        Integer expMonth = Integer.valueOf(expDate.substring(2, 4));
        Integer expYear = Integer.valueOf(expDate.substring(0, 2));
        CardType type = CardType.fromNumber(scheme);

        Card card = new Card(panInfo, expMonth, expYear, "", holderName, last4, type, false);

        trackData = buildTrackData(ksn, maskedTrackData);
        card.setCardData(trackData);

        return card;
    }

    private String buildTrackData(String ksn, String maskedTrackData) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("45");

        // The KSN length is written as at least two hex digits: a 20-character KSN gives "14" and
        // a 10-character one gives "0a". Lengths over 255 produce three digits, which are not
        // padded.
        String lengthValue = Integer.toHexString(ksn.length());
        if (lengthValue.length() == 1) {
            lengthValue = "0" + lengthValue;
        }
        stringBuilder.append(lengthValue);

        stringBuilder.append(ksn);
        stringBuilder.append(maskedTrackData);
        return stringBuilder.toString();
    }
    //endregion

    //region onXXX Methods
    @Override
    public void onKsnReceived(String ksn) {
        Logger2.log("RamblerReader getKsn: " + ksn);
        // An empty or null KSN retries through requestKsn, which counts toward the attempt limit;
        // with no reader the retry returns immediately.
        if (ksn == null || ksn.isEmpty() || reader == null) {
            requestKsn();
        } else {
            reader.onReaderConnected(ReaderType.RAMBLER_READER);
        }
    }

    @Override
    public void onSwipeDetected() {
        Logger2.log("RamblerReader swipe detected");
    }

    @Override
    public void onDecodeComplete(HashMap value)
    {
        Logger2.log("RamblerReader decode completed");
        if (reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }

        // The swipe is over, so a custom swipe timeout must not fire after it.
        cancelCountdown();
        Card card;
        try {
            card = buildCard(value);
            if (card == null) {
                reader.onSwipeFailed();
            } else {
                reader.onSwipeCompleted(card);
            }
        } catch (Exception ex) {
            Logger2.log("Exception caught: " + ex.getLocalizedMessage());
            reader.onSwipeFailed();
        }
    }

    @Override
    public void onDecodeError(ReaderError error)
    {
        if (error != null) {
            Logger2.log("RamblerReader decode error:" + error.toString());
        }
        if (reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }

        reader.onSwipeFailed();
        // Reading restarts after a failed decode so that another swipe can be made; the countdown
        // is not touched and keeps running.
        device.startReader();

    }

    @Override
    public void onDeviceError(String errorMessage)
    {
        Logger2.log("RamblerReader error: " + errorMessage);
        if (reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }

        // Only the message "record failed", in any letter case, is reported; other messages are
        // only logged.
        if (errorMessage.equalsIgnoreCase("record failed")) {
            reader.onDeviceTimeout();
        }
    }

    @Override
    public void onInterrupted()
    {
        Logger2.log("RamblerReader interrupted");
    }

    @Override
    public void onNoDeviceDetected()
    {
        Logger2.log("RamblerReader no device detected");
        if (reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }
        reader.onSwipeTimeout();
    }

    @Override
    public void onTimeout()
    {
        // With a custom timeout, reading restarts and the countdown resumes from remainingSeconds
        // instead of the full value, so the custom limit keeps counting.
        if (swipeTimeoutSeconds == -1) {
            Logger2.log("RamblerReader timeout");
            if (reader == null) {
                Logger2.log("RamblerReader mReader is null");
                return;
            }
            reader.onSwipeTimeout();
        } else {
            startIfIdle(false);
        }

    }

    @Override
    public void onWaitingForSwipe()
    {
        Logger2.log("RamblerReader waiting for swiped card");

        if (reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }
        reader.onReadyToSwipe();

    }

    @Override
    public void onWaitingForDevice()
    {
        Logger2.log("RamblerReader waiting for device");

    }

    @Override
    public void onDevicePluggedIn()
    {
        Logger2.log("RamblerReader device plugged in");

    }

    @Override
    public void onDeviceUnplugged()
    {
        Logger2.log("RamblerReader device unplugged");

        if (reader == null) {
            Logger2.log("RamblerReader mReader is null");
            return;
        }
        // The disconnect is reported before the device is stopped, and the device is kept rather
        // than released.
        reader.onReaderDisconnected();

        if (device.getState() != ReaderState.STATE_IDLE) {
            device.stopReader();
            cancelCountdown();
        }
    }
    //endregion

    //region Countdown Helpers
    private void startIfIdle(boolean resetTimer) {
        // If the device is busy, nothing starts, including the countdown.
        if (device.getState() == ReaderState.STATE_IDLE) {
            Logger2.log("RamblerReader device plugged in: starting reader");
            device.startReader();
            if (swipeTimeoutSeconds != -1) {
                startCountdown(resetTimer);
            }
        }
    }

    public void stopSession() {
        if (device != null && device.getState() != ReaderState.STATE_IDLE) {
            device.stopReader();
            cancelCountdown();
        }
    }

    private void startCountdown(boolean resetTimer) {
        // Cancelling first ensures only one timer runs at a time.
        cancelCountdown();

        if (resetTimer) {
            remainingSeconds = swipeTimeoutSeconds;
        }

        // For example, a 30-second timeout gives 30000 ms with a tick every 1000 ms.
        countdownTimer = new RamblerTimeoutTimer(this, remainingSeconds * 1000, 1000).start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
    //endregion
}
