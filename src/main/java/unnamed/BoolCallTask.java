package unnamed;

/**
 * Runnable that reports one boolean to onReturnUpdateCapkResult; the controller argument is not kept.
 */
final class BoolCallTask implements Runnable {

    private final boolean flag;

    BoolCallTask(final SwipeDeviceController controller,
                 final boolean flag) {
        this.flag = flag;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onReturnUpdateCapkResult(flag);
    }
}
