package unnamed;

/**
 * Runnable that hands a string to the listener's onReturnCapkLocation; the owner argument is not kept.
 */
final class NotifyStringTask implements Runnable {
    private final String value;

    NotifyStringTask(SwipeDeviceController owner, String value) {
        this.value = value;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnCapkLocation(value);
    }
}
