package unnamed;

/**
 * Runnable that passes a flag and text to the listener's onReturnApduResultWithPkcs7Padding2; the owner argument is not kept.
 */
final class ReturnApduResultWithPkcs7PaddingTask implements Runnable {
    private final boolean flag;
    private final String text;

    ReturnApduResultWithPkcs7PaddingTask(SwipeDeviceController owner, boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    public final void run() {
        // flag and text pass through unchanged; the listener is looked up when run executes.
        SwipeDeviceController.listener.onReturnApduResultWithPkcs7Padding2(flag, text);
    }
}
