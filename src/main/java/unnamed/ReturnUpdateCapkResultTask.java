package unnamed;

/**
 * Runnable that reports one boolean to onReturnUpdateCapkResult; the controller argument is not kept.
 */
final class ReturnUpdateCapkResultTask implements Runnable {

    private final boolean flag;

    ReturnUpdateCapkResultTask(final SwipeDeviceController controller,
                               final boolean flag) {
        this.flag = flag;
    }

    @Override public final void run() {
        // flag is fixed at construction; the listener is resolved when run executes.
        SwipeDeviceController.listener.onReturnUpdateCapkResult(flag);
    }
}
