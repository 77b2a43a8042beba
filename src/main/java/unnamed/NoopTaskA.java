/*
 * Runnable whose run does nothing; the controller argument is not kept.
 */
package unnamed;

final class NoopTaskA implements Runnable {

    NoopTaskA(final SwipeDeviceController controller) {
    }

    @Override public final void run() {
    }
}
