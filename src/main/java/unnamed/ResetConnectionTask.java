package unnamed;

/**
 * Runs when the reader announced the newer protocol: the legacy link is closed so the app can
 * connect again.
 */
final class ResetConnectionTask implements Runnable {
    private final WisePadController controller;

    ResetConnectionTask(WisePadController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Only disconnects; nothing in this task starts a new connection.
        this.controller.disconnect();
    }
}
