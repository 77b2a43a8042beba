package unnamed;

/**
 * Runnable that forwards a double to onAutoConfigProgressUpdate2; the controller argument is not kept.
 */
final class AutoConfigProgressTask implements Runnable {

    private final double value;

    AutoConfigProgressTask(final SwipeDeviceController controller, final double value) {
        this.value = value;
    }

    /**
     * Uses the static listener as it is at run time, whichever controller built the task.
     */
    @Override public final void run() {
        SwipeDeviceController.listener.onAutoConfigProgressUpdate2(value);
    }
}
