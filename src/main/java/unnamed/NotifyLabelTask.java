package unnamed;

/**
 * Runnable that hands a label to the listener's onReturnTransactionLog; the owner argument is not kept.
 */
final class NotifyLabelTask implements Runnable {
    private final String label;

    NotifyLabelTask(SwipeDeviceController owner, String label) {
        this.label = label;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnTransactionLog(label);
    }
}
