/*
 * Runnable whose run does nothing; the controller argument is not kept.
 */
package unnamed;

final class NoopTaskB implements Runnable {

    NoopTaskB(final SwipeDeviceController controller) {
    }

    @Override public final void run() {
    }
}
