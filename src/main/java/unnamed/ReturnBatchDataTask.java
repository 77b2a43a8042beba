package unnamed;

/**
 * Runnable that hands a name to the listener's onReturnBatchData; the owner argument is not kept.
 */
final class ReturnBatchDataTask implements Runnable {
    private final String name;

    ReturnBatchDataTask(SwipeDeviceController owner, String name) {
        this.name = name;
    }

    public final void run() {
        // name is forwarded unchanged, null included, to whatever listener is set at run time.
        SwipeDeviceController.listener.onReturnBatchData(name);
    }
}
