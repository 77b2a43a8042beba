package unnamed;

/**
 * Runnable that notifies onPowerDown; the controller argument is not kept.
 */
final class PowerDownTask implements Runnable {

    PowerDownTask(final SwipeDeviceController controller) {
    }

    /**
     * Uses the static listener, so no controller instance is needed.
     */
    @Override public final void run() { SwipeDeviceController.listener.onPowerDown(); }
}
