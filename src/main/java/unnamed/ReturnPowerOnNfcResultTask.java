/*
 * Each field is final and set once in the constructor; run reads the static
 * SwipeDeviceController.listener when it executes and passes the three values in constructor
 * order.
 */
package unnamed;

/**
 * Runnable carrying a flag, a message and a count to onReturnPowerOnNfcResult2.
 */
final class ReturnPowerOnNfcResultTask implements Runnable {

    private final boolean enabled;
    private final String label;
    private final int count;

    /**
     * The controller argument is not kept.
     */
    ReturnPowerOnNfcResultTask(final SwipeDeviceController controller,
                               final boolean acept,
                               final String message,
                               final int count) {

        this.enabled = acept;
        this.label = message;
        this.count = count;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onReturnPowerOnNfcResult2(enabled, label, count);
    }
}
