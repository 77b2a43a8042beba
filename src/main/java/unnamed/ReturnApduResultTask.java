package unnamed;

/**
 * Runnable that passes a flag, text and code to the listener's onReturnApduResult2; the owner argument
 * is not kept.
 */
final class ReturnApduResultTask implements Runnable {
    private final boolean flag;
    private final String text;
    private final int code;

    ReturnApduResultTask(SwipeDeviceController owner, boolean flag, String text, int code) {
        this.flag = flag;
        this.text = text;
        this.code = code;
    }

    public final void run() {
        // Arguments reach the listener in constructor order; the listener is read only here.
        SwipeDeviceController.listener.onReturnApduResult2(flag, text, code);
    }
}
