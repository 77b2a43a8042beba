package unnamed;

/**
 * Runnable that calls the listener's onReturnDataDone; the owner argument is unused.
 */
final class ReturnDataDoneTask implements Runnable {
    ReturnDataDoneTask(SwipeDeviceController owner) {
    }

    public final void run() {
        // Carries no data; only the timing of the listener call matters.
        SwipeDeviceController.listener.onReturnDataDone();
    }
}
