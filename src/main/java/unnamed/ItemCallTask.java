package unnamed;

/**
 * Runnable that forwards one Item to onItem; the controller argument is not kept.
 */
final class ItemCallTask implements Runnable {

    private final Item item;

    ItemCallTask(final SwipeDeviceController controller,
                 final Item item) {
        this.item = item;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onItem(item);
    }
}
