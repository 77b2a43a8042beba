package unnamed;

/**
 * Runnable that forwards an ErrorCode and a text to onError; the controller argument is not kept.
 */
final class StatusStringCallTask implements Runnable {

    private final ErrorCode status;
    private final String text;

    StatusStringCallTask(final SwipeDeviceController controller,
                         final ErrorCode status,
                         final String text) {
        this.status = status;
        this.text = text;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onError(status, text);
    }
}
