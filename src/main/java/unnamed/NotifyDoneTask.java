package unnamed;

/**
 * Runnable that asks the listener for the terminal time; the controller argument is not kept.
 */
final class NotifyDoneTask implements Runnable {

    NotifyDoneTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onRequestTerminalTime(); }
}
