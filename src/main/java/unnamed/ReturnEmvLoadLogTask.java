package unnamed;

/**
 * Runnable that forwards a string array to onReturnEmvLoadLog; the controller argument is not kept.
 */
final class ReturnEmvLoadLogTask implements Runnable {

    private final String[] values;

    ReturnEmvLoadLogTask(final SwipeDeviceController controller,
                         final String[] values) {
        this.values = values;
    }

    @Override public final void run() {
        // The array is shared by reference, so element changes before run are visible.
        SwipeDeviceController.listener.onReturnEmvLoadLog(values);
    }
}
