package unnamed;

/**
 * Runnable that tells the listener the PIN encryption is done; the owner argument is unused.
 */
final class ReturnEncryptPinDoneTask implements Runnable {
    ReturnEncryptPinDoneTask(SwipeDeviceController owner) {
    }

    public final void run() {
        // Carries nothing; the listener is read when run executes.
        SwipeDeviceController.listener.onReturnEncryptPinDone();
    }
}
