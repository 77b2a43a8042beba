package unnamed;

/**
 * Runnable that forwards an Item and a name to onItemWithName; the controller argument is not
 * kept.
 */
final class ItemStringCallTask implements Runnable {

    private final Item item;
    private final String name;

    ItemStringCallTask(final SwipeDeviceController controller,
                       final Item item,
                       final String name) {

        this.item = item;
        this.name = name;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onItemWithName(item, name);
    }
}
