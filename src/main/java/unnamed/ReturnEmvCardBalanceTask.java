package unnamed;

/**
 * Runnable that passes a flag and text to the listener's onReturnEmvCardBalance2; the owner argument is not
 * kept.
 */
final class ReturnEmvCardBalanceTask implements Runnable {
    private final boolean flag;
    private final String text;

    ReturnEmvCardBalanceTask(SwipeDeviceController owner, boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    public final void run() {
        // flag and text arrive in constructor order; null text is passed through.
        SwipeDeviceController.listener.onReturnEmvCardBalance2(flag, text);
    }
}
