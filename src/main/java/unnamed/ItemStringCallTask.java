package unnamed;

/**
 * Runnable that forwards an TagResult and a name to onReturnReadTerminalSettingResult2; the controller argument is not
 * kept.
 */
final class ItemStringCallTask implements Runnable {

    private final TagResult item;
    private final String name;

    ItemStringCallTask(final SwipeDeviceController controller,
                       final TagResult item,
                       final String name) {

        this.item = item;
        this.name = name;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onReturnReadTerminalSettingResult2(item, name);
    }
}
