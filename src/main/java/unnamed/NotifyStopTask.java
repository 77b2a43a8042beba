package unnamed;

/**
 * Runnable that tells the listener a stop happened; the owner argument is unused.
 */
final class NotifyStopTask implements Runnable {
    NotifyStopTask(SwipeDeviceController owner) {
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnEncryptDataDone();
    }
}
