/*
 * Runnable that keeps an action result and a message and, when run, passes them to the static
 * listener's onReturnDeprecatedResult, dropping the owner.
 */
package unnamed;

final class ReturnDeprecatedResultTask implements Runnable {
    private final ActionResult result;
    private final String message;

    ReturnDeprecatedResultTask(SwipeDeviceController owner, ActionResult result, String message) {
        this.result = result;
        this.message = message;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnDeprecatedResult(result, message);
    }
}
