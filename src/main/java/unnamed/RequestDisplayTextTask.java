package unnamed;

/**
 * Runnable that forwards a DisplayMessage to onRequestDisplayText; the controller argument is not
 * kept.
 */
final class RequestDisplayTextTask implements Runnable {

    private final DisplayMessage item;

    RequestDisplayTextTask(final SwipeDeviceController controller,
                           final DisplayMessage item) {
        this.item = item;
    }

    /**
     * item is forwarded as stored; the listener is read only when run executes.
     */
    @Override public final void run() { SwipeDeviceController.listener.onRequestDisplayText(item); }
}
