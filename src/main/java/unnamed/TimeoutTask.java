package unnamed;

/**
 * Runnable that notifies onTimeout; the controller argument is not kept.
 */
final class TimeoutTask implements Runnable {

    TimeoutTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onTimeout(); }
}
