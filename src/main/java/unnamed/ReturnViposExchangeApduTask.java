package unnamed;

/**
 * Runnable that hands a code string to the listener's onReturnViposExchangeApduResult2; the owner argument is not kept.
 */
final class ReturnViposExchangeApduTask implements Runnable {
    private final String code;

    ReturnViposExchangeApduTask(SwipeDeviceController owner, String code) {
        this.code = code;
    }

    public final void run() {
        // code is a String passed unchanged; the listener is read at run time.
        SwipeDeviceController.listener.onReturnViposExchangeApduResult2(code);
    }
}
