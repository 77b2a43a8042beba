package unnamed;

/**
 * Runnable that hands a label to the listener's onReturnTransactionLog; the owner argument is not kept.
 */
final class ReturnTransactionLogTask implements Runnable {
    private final String label;

    ReturnTransactionLogTask(SwipeDeviceController owner, String label) {
        this.label = label;
    }

    public final void run() {
        // label is forwarded as given; the listener is read only when run executes.
        SwipeDeviceController.listener.onReturnTransactionLog(label);
    }
}
