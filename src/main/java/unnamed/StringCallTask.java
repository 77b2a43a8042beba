package unnamed;

/**
 * Runnable that hands one string to the shared listener's onDeprecatedRequestA; the controller argument
 * is not kept.
 */
final class StringCallTask implements Runnable {

    private final String text;

    StringCallTask(final SwipeDeviceController controller,
                   final String text) {
        this.text = text;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onDeprecatedRequestA(text);
    }
}
