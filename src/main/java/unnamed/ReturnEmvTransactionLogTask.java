package unnamed;

/**
 * Runnable that forwards a string array to onReturnEmvTransactionLog; the array is passed through as the
 * same reference.
 */
final class ReturnEmvTransactionLogTask implements Runnable {

    private final String[] values;

    ReturnEmvTransactionLogTask(final SwipeDeviceController controller,
                                final String[] values) {
        this.values = values;
    }

    @Override public final void run() {
        // Element changes made before run executes are therefore seen by the listener.
        SwipeDeviceController.listener.onReturnEmvTransactionLog(values);
    }
}
