package unnamed;

/**
 * Runnable that notifies onRequestClearDisplay; the controller argument is not kept.
 */
final class CancelledTask implements Runnable {

    CancelledTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onRequestClearDisplay();
    }
}
