package unnamed;

/**
 * Runnable that forwards a detail string to onDetailText without changing it.
 */
final class DetailTextTask implements Runnable {

    private final String text;

    DetailTextTask(final SwipeDeviceController controller,
                   final String text) {
        this.text = text;
    }

    @Override public final void run() { SwipeDeviceController.listener.onDetailText(text); }
}
