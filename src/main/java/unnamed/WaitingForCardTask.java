package unnamed;

/**
 * Runnable that notifies onRequestCheckServerConnectivity; the controller argument is not kept.
 */
final class WaitingForCardTask implements Runnable {

    WaitingForCardTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onRequestCheckServerConnectivity(); }
}
