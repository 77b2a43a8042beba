package unnamed;

/**
 * Runnable that hands an action result and a message to the listener; the owner argument is not
 * kept.
 */
final class ReturnDeprecatedResultTask implements Runnable {
    private final ActionResult receipt;
    private final String message;

    ReturnDeprecatedResultTask(SwipeDeviceController owner, ActionResult receipt, String message) {
        this.receipt = receipt;
        this.message = message;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnDeprecatedResult(receipt, message);
    }
}
