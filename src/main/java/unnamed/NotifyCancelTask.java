package unnamed;

/**
 * Runnable that calls the listener's onReturnDataDone; the owner argument is unused.
 */
final class NotifyCancelTask implements Runnable {
    NotifyCancelTask(SwipeDeviceController owner) {
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnDataDone();
    }
}
