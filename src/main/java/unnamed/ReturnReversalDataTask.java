package unnamed;

/**
 * Runnable that hands the reversal data to the listener's onReturnReversalData; the owner argument is not kept.
 */
final class ReturnReversalDataTask implements Runnable {
    private final String reversalData;

    ReturnReversalDataTask(SwipeDeviceController owner, String reversalData) {
        this.reversalData = reversalData;
    }

    public final void run() {
        // reversalData reaches the listener unchanged, null included.
        SwipeDeviceController.listener.onReturnReversalData(reversalData);
    }
}
