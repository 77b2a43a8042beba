package unnamed;

/**
 * Runnable that hands a flag to the listener's onReturnPowerOffIccResult2; the owner argument is not kept.
 */
final class ReturnPowerOffIccResultTask implements Runnable {
    private final boolean flag;

    ReturnPowerOffIccResultTask(SwipeDeviceController owner, boolean flag) {
        this.flag = flag;
    }

    public final void run() {
        // flag is fixed at construction; the listener is looked up only when run executes.
        SwipeDeviceController.listener.onReturnPowerOffIccResult2(flag);
    }
}
