package unnamed;

/**
 * Runnable that tells the listener a start happened; the owner argument is unused.
 */
final class NotifyStartTask implements Runnable {
    NotifyStartTask(SwipeDeviceController owner) {
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnEncryptPinDone();
    }
}
