package unnamed;

/**
 * Runnable that notifies onRequestFinalConfirm; the controller argument is not kept.
 */
final class RequestFinalConfirmTask implements Runnable {

    RequestFinalConfirmTask(final SwipeDeviceController controller) {
    }

    /**
     * The listener is looked up at run time; if it is null, a NullPointerException is thrown.
     */
    @Override public final void run() { SwipeDeviceController.listener.onRequestFinalConfirm(); }
}
