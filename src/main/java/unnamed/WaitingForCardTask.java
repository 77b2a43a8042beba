/*
 * Runnable that passes the card entry mode to the shared listener's waiting-for-card callback.
 */
package unnamed;

final class WaitingForCardTask implements Runnable {
    private final CardEntryMode result;

    WaitingForCardTask(SwipeDeviceController owner, CardEntryMode result) {
        this.result = result;
    }

    public final void run() {
        SwipeDeviceController.listener.onWaitingForCard2(result);
    }
}
