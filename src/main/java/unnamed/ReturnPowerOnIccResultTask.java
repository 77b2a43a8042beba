package unnamed;

/**
 * Runnable that passes a flag, two strings and a code to the listener's onReturnPowerOnIccResult2; the owner
 * argument is not kept.
 */
final class ReturnPowerOnIccResultTask implements Runnable {
    private final boolean flag;
    private final String primary;

    private final String secondary;
    private final int code;

    ReturnPowerOnIccResultTask(SwipeDeviceController owner, boolean flag, String primary, String secondary, int code) {
        this.flag = flag;
        this.primary = primary;
        this.secondary = secondary;
        this.code = code;
    }

    public final void run() {
        // primary precedes secondary; both are Strings, so swapped constructor arguments still
        // compile and swap here.
        SwipeDeviceController.listener.onReturnPowerOnIccResult2(flag, primary, secondary, code);
    }
}
