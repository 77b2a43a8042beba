package unnamed;

/**
 * The receiving half of the audio link. While recording, a thread takes each packet the reader at
 * the jack sends (AudioJackReader; the audio modem would decode them from the microphone): status
 * packets go to handleDeviceResponse and data frames to sendRequest. A command that gets no answer
 * within REPLY_MILLIS goes out again, and after MAX_RETRIES more the link reports TIMEOUT.
 */
final class AudioRecorder implements Runnable {

    static final long REPLY_MILLIS = 1000;
    static final int MAX_RETRIES = 2;
    private static final long POLL_MILLIS = 50;

    private final SwipeDeviceController controller;
    // tries without an answer for the current command; sendCommand sets it back to 0
    int retries = 0;
    /**
     * volatile because run() on the recorder thread reads it while start and stopRecording change
     * it from other threads.
     */
    private volatile Thread thread;

    AudioRecorder(SwipeDeviceController controller) {
        this.controller = controller;
    }

    synchronized void start() throws Exception {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    synchronized void stopRecording() {
        thread = null;
    }

    boolean isRecording() {
        return thread != null;
    }

    // a running recorder starts again so that new decode settings take effect
    void restart() {
        if (isRecording()) {
            // Clearing the field before start() makes start() create a new thread; the old loop
            // sees a different thread and ends after its current poll.
            stopRecording();
            try {
                start();
            } catch (Exception e) {
                controller.postErrorCode(ErrorCode2.FAIL_TO_START_AUDIO, "");
            }
        }
    }

    @Override public void run() {
        // The loop ends once thread is cleared or replaced, so stopping never interrupts a poll
        // that is already running.
        while (thread == Thread.currentThread()) {
            Object packet = AudioJackReader.record(POLL_MILLIS);
            if (packet instanceof DeviceResponse) {
                controller.handleDeviceResponse((DeviceResponse) packet);
            } else if (packet instanceof Frame) {
                SwipeDeviceController.sendRequest((Frame) packet);
            }
            if (SwipeDeviceController.commandSender.waitingMillis() > REPLY_MILLIS) {
                // retries is compared before it rises. With MAX_RETRIES 2, the first two timeouts
                // resend (counts 0 and 1) and the third posts TIMEOUT. Each resend restarts the
                // wait, so every try gets a full REPLY_MILLIS.
                if (retries++ < MAX_RETRIES) {
                    SwipeDeviceController.commandSender.resend();
                } else {
                    controller.postErrorCode(ErrorCode2.TIMEOUT, "");
                }
            }
        }
    }
}
