package unnamed;

import android.content.Context;

/**
 * The sending half of the audio link. One command is outstanding at a time: it stays until the
 * reader answers it with a status, goes out again on a NAK or when the receiving side hears
 * nothing (AudioRecorder), and is dropped by clearQueue. Acks and NAKs for the reader's own
 * frames go out at once. Packets are handed to the reader at the jack (AudioJackReader), where
 * the audio modem would play them as tones.
 */
final class CommandQueue {

    private Frame outstanding;
    private long sentAt;
    /**
     * Until startQueue runs, play sends nothing. enqueue still takes the command and starts its
     * clock, so it can time out and be resent.
     */
    private boolean running = false;

    // Neither argument is kept: replies reach the controller through AudioRecorder.
    CommandQueue(SwipeDeviceController controller, Context context) {
    }

    // Returns false while another command still waits for its answer.
    synchronized boolean enqueue(Frame frame) {
        if (outstanding != null) {
            return false;
        }
        outstanding = frame;
        // This starts the reply clock that AudioRecorder compares with REPLY_MILLIS.
        sentAt = System.currentTimeMillis();
        play(frame);
        return true;
    }

    // A status naming the outstanding command is the reader's answer to it and ends it. Any other
    // status is the host's ack or NAK of a reader frame and goes out at once.
    synchronized void enqueue(DeviceResponse response) {
        // Matched by command id alone; the payload is not compared.
        if (outstanding != null && outstanding.getCommandId() == response.getCommandId()) {
            outstanding = null;
            return;
        }
        play(response);
    }

    // The outstanding command goes out again, flagged as a repeat.
    synchronized void resend() {
        if (outstanding != null) {
            // The clock restarts, so the next retry waits a full REPLY_MILLIS.
            sentAt = System.currentTimeMillis();
            // Status byte 1 marks the copy as a repeat; the id and the payload stay the same.
            play(new Frame(outstanding.getCommandId(), (byte) 1, outstanding.getPayload()));
        }
    }

    synchronized int lastCommandId() {
        // -1 when nothing is outstanding.
        return outstanding == null ? -1 : outstanding.getCommandId();
    }

    // how long the outstanding command has waited since it last went out; 0 when there is none
    synchronized long waitingMillis() {
        // Example: sent at 1000 ms and asked at 2200 ms gives 1200, which is over REPLY_MILLIS.
        return outstanding == null ? 0 : System.currentTimeMillis() - sentAt;
    }

    synchronized void clearQueue() {
        // The command is dropped without going out again, so the next enqueue can send at once.
        outstanding = null;
    }

    synchronized void startQueue() {
        running = true;
    }

    synchronized void stopQueue() {
        running = false;
        // Stopping also drops the outstanding command, so a later start does not resend it.
        outstanding = null;
    }

    // The outstanding command was played with the old output settings, so it goes out again.
    void refresh() {
        // Does nothing when no command is outstanding.
        resend();
    }

    private void play(Object packet) {
        // While the queue is stopped, packets are dropped, not held for later.
        if (running) {
            AudioJackReader.play(packet);
        }
    }
}
