package unnamed;

/**
 * Runnable that forwards a detail string to onRequestVerifyId without changing it.
 */
final class RequestVerifyIdTask implements Runnable {

    private final String text;

    RequestVerifyIdTask(final SwipeDeviceController controller,
                        final String text) {
        this.text = text;
    }

    /**
     * text may be null; it reaches the listener exactly as given.
     */
    @Override public final void run() { SwipeDeviceController.listener.onRequestVerifyId(text); }
}
