package unnamed;

/**
 * Runnable that forwards an TagResult and a name to onReturnReadTerminalSettingResult2; the controller argument is not
 * kept.
 */
final class ReturnReadTerminalSettingTask implements Runnable {

    private final TagResult item;
    private final String name;

    ReturnReadTerminalSettingTask(final SwipeDeviceController controller,
                                  final TagResult item,
                                  final String name) {

        this.item = item;
        this.name = name;
    }

    @Override public final void run() {
        // item and name pass through as given; null values are not checked before delivery.
        SwipeDeviceController.listener.onReturnReadTerminalSettingResult2(item, name);
    }
}
