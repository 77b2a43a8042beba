/*
 * Runnable whose run does nothing; the controller argument is not kept.
 */
package unnamed;

final class NoopTaskC implements Runnable {

    NoopTaskC(final SwipeDeviceController controller) {
    }

    @Override public final void run() {
    }
}
