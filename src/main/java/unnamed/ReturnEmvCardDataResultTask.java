package unnamed;

/**
 * Runnable that passes a flag and text to the listener's onReturnEmvCardDataResult2; the owner argument is not
 * kept.
 */
final class ReturnEmvCardDataResultTask implements Runnable {
    private final boolean flag;
    private final String text;

    ReturnEmvCardDataResultTask(SwipeDeviceController owner, boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    public final void run() {
        // The listener is read at run time; a null one throws NullPointerException.
        SwipeDeviceController.listener.onReturnEmvCardDataResult2(flag, text);
    }
}
