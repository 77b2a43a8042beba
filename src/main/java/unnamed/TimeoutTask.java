package unnamed;

/**
 * Runnable that notifies onRequestFinalConfirm; the controller argument is not kept.
 */
final class TimeoutTask implements Runnable {

    TimeoutTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onRequestFinalConfirm(); }
}
