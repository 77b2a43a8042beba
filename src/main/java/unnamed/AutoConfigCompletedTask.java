package unnamed;

/**
 * Runnable that forwards a flag and a text to onAutoConfigCompleted; the controller argument is not
 * kept.
 */
final class AutoConfigCompletedTask implements Runnable {

    private final boolean flag;
    private final String text;

    AutoConfigCompletedTask(final SwipeDeviceController controller,
                            final boolean flag,
                            final String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override public final void run() {
        // Goes to the static listener as it stands when the task runs; no controller instance is
        // involved.
        SwipeDeviceController.listener.onAutoConfigCompleted(flag, text);
    }
}
