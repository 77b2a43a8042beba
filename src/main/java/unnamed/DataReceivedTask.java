package unnamed;

/**
 * Runnable that forwards one received string to onDeprecatedRequestA without changing it.
 */
final class DataReceivedTask implements Runnable {

    private final String text;

    DataReceivedTask(final SwipeDeviceController controller,
                     final String text) {
        this.text = text;
    }

    @Override public final void run() { SwipeDeviceController.listener.onDeprecatedRequestA(text); }
}
