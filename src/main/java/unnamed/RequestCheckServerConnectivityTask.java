package unnamed;

/**
 * Runnable that notifies onRequestCheckServerConnectivity; the controller argument is not kept.
 */
final class RequestCheckServerConnectivityTask implements Runnable {

    RequestCheckServerConnectivityTask(final SwipeDeviceController controller) {
    }

    /**
     * The static listener is looked up when run executes, not at construction.
     */
    @Override public final void run() { SwipeDeviceController.listener.onRequestCheckServerConnectivity(); }
}
