package unnamed;

/**
 * Runnable that forwards one TagResult to onReturnUpdateTerminalSettingResult2; the controller argument is not kept.
 */
final class ReturnUpdateTerminalSettingTask implements Runnable {

    private final TagResult item;

    ReturnUpdateTerminalSettingTask(final SwipeDeviceController controller,
                                    final TagResult item) {
        this.item = item;
    }

    @Override public final void run() {
        // item is forwarded as given; a null listener at run time throws NullPointerException.
        SwipeDeviceController.listener.onReturnUpdateTerminalSettingResult2(item);
    }
}
