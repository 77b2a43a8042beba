package unnamed;

/**
 * Runnable that forwards an ErrorCode2 and a text to onError2; the controller argument is not kept.
 */
final class NotifyErrorTask implements Runnable {

    private final ErrorCode2 status;
    private final String text;

    NotifyErrorTask(final SwipeDeviceController controller,
                    final ErrorCode2 status,
                    final String text) {
        this.status = status;
        this.text = text;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onError2(status, text);
    }
}
