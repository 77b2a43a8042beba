package unnamed;

/**
 * Runnable that hands the reversal data to the listener's onReturnReversalData; the owner argument is not kept.
 */
final class ReturnReversalDataTask implements Runnable {
    private final String error;

    ReturnReversalDataTask(SwipeDeviceController owner, String error) {
        this.error = error;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnReversalData(error);
    }
}
