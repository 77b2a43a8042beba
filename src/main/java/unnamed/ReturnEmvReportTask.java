package unnamed;

/**
 * Runnable that hands a message string to the listener's onReturnEmvReport; the owner argument is not
 * kept.
 */
final class ReturnEmvReportTask implements Runnable {
    private final String message;

    ReturnEmvReportTask(SwipeDeviceController owner, String message) {
        this.message = message;
    }

    public final void run() {
        // message reaches the listener unchanged; the listener is resolved only when run executes.
        SwipeDeviceController.listener.onReturnEmvReport(message);
    }
}
