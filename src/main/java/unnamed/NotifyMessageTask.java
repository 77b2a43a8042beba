package unnamed;

/**
 * Runnable that hands a message string to the listener's onMessage; the owner argument is not
 * kept.
 */
final class NotifyMessageTask implements Runnable {
    private final String message;

    NotifyMessageTask(SwipeDeviceController owner, String message) {
        this.message = message;
    }

    public final void run() {
        SwipeDeviceController.listener.onMessage(message);
    }
}
