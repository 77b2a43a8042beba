package unnamed;

/**
 * Runnable that hands a string to the listener's onReturnCapkLocation; the owner argument is not kept.
 */
final class ReturnCapkLocationTask implements Runnable {
    private final String value;

    ReturnCapkLocationTask(SwipeDeviceController owner, String value) {
        this.value = value;
    }

    public final void run() {
        // value reaches the listener as given; no null or format check is made.
        SwipeDeviceController.listener.onReturnCapkLocation(value);
    }
}
