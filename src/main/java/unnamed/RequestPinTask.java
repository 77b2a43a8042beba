package unnamed;

/**
 * Runnable that notifies onRequestPinEntryDeprecated; the controller argument is not kept.
 */
final class RequestPinTask implements Runnable {

    RequestPinTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onRequestPinEntryDeprecated(); }
}
