/*
 * Runnable that only calls ReaderGlobals.runAutoConfig; the controller argument is ignored.
 */
package unnamed;

final class AutoConfigTask implements Runnable {

    AutoConfigTask(SwipeDeviceController owner) {
    }

    public void run() {
        ReaderGlobals.runAutoConfig();
    }
}
