/*
 * Runnable that tells the shared listener a card was removed.
 */
package unnamed;

final class CardRemovedTask implements Runnable {

    CardRemovedTask(final SwipeDeviceController controller) {
    }

    @Override public final void run() { SwipeDeviceController.listener.onCardRemoved(); }
}
