package unnamed;

/**
 * Runnable that notifies onRequestSetAmount; the controller argument is not kept.
 */
final class RequestSetAmountTask implements Runnable {

    RequestSetAmountTask(final SwipeDeviceController controller) {
    }

    /**
     * The listener is resolved when run executes, on whichever thread runs it.
     */
    @Override public final void run() { SwipeDeviceController.listener.onRequestSetAmount(); }
}
