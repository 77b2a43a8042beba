package unnamed;

/**
 * Runnable that forwards a status string to onDeprecatedRequestB without changing it.
 */
final class StatusTextTask implements Runnable {

    private final String text;

    StatusTextTask(final SwipeDeviceController controller,
                   final String text) {
        this.text = text;
    }

    @Override public final void run() { SwipeDeviceController.listener.onDeprecatedRequestB(text); }
}
