package unnamed;

/**
 * Runnable that asks the listener for the terminal time; the controller argument is not kept.
 */
final class RequestTerminalTimeTask implements Runnable {

    RequestTerminalTimeTask(final SwipeDeviceController controller) {
    }

    /**
     * Nothing is passed; the static listener is read only when run executes.
     */
    @Override public final void run() { SwipeDeviceController.listener.onRequestTerminalTime(); }
}
