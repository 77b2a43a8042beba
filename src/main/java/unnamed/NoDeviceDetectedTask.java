/*
 * Runnable that tells the shared listener no reader was detected.
 */
package unnamed;

final class NoDeviceDetectedTask implements Runnable {

    NoDeviceDetectedTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onNoDeviceDetected(); }
}
