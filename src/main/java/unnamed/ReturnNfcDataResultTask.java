/*
 * The listener is read from SwipeDeviceController's static field when the task runs, not when it
 * is built, so that field must be set before run.
 */
package unnamed;

/**
 * Runnable carrying a CommandResult, a message and a count to onReturnNfcDataResult.
 */
final class ReturnNfcDataResultTask implements Runnable {

    private final CommandResult item;
    private final String label;
    private final int count;

    /**
     * The controller argument is not kept.
     */
    ReturnNfcDataResultTask(final SwipeDeviceController controller,
                            final CommandResult value,
                            final String message,
                            final int count) {

        this.item = value;
        this.label = message;
        this.count = count;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onReturnNfcDataResult(item, label, count);
    }
}
