package unnamed;

/**
 * Runnable that hands a flag to the listener's onReturnEncryptPinFailed; the owner argument is unused.
 */
final class ReturnEncryptPinFailedTask implements Runnable {
    private final boolean flag;

    ReturnEncryptPinFailedTask(SwipeDeviceController owner, boolean flag) {
        this.flag = flag;
    }

    public final void run() {
        // flag is fixed at construction; the listener is read only at run time.
        SwipeDeviceController.listener.onReturnEncryptPinFailed(flag);
    }
}
