package unnamed;

/**
 * Runnable that hands an error string to the listener's onError2; the owner argument is not kept.
 */
final class NotifyErrorTask implements Runnable {
    private final String error;

    NotifyErrorTask(SwipeDeviceController owner, String error) {
        this.error = error;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnReversalData(error);
    }
}
