package unnamed;

/**
 * Runnable that notifies onRequestClearDisplay; the controller argument is not kept.
 */
final class RequestClearDisplayTask implements Runnable {

    RequestClearDisplayTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() {
        // A null listener at run time throws NullPointerException on this thread.
        SwipeDeviceController.listener.onRequestClearDisplay();
    }
}
