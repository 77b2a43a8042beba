package unnamed;

/**
 * Runnable that passes a result payload to the listener; the owner argument is not kept.
 */
final class ResultNotifyTask implements Runnable {
    private final Payload result;

    ResultNotifyTask(SwipeDeviceController owner, Payload result) {
        this.result = result;
    }

    public final void run() {
        SwipeDeviceController.listener.onResult(result);
    }
}
