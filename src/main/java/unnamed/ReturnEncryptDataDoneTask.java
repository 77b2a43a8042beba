package unnamed;

/**
 * Runnable that tells the listener the data encryption is done; the owner argument is unused.
 */
final class ReturnEncryptDataDoneTask implements Runnable {
    ReturnEncryptDataDoneTask(SwipeDeviceController owner) {
    }

    public final void run() {
        // No payload; a null listener at run time throws NullPointerException.
        SwipeDeviceController.listener.onReturnEncryptDataDone();
    }
}
