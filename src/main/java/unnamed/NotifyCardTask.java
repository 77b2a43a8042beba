package unnamed;

/**
 * Runnable that hands a CapkItem to the listener's onReturnCapkDetail; the owner argument is not kept.
 */
final class NotifyCardTask implements Runnable {
    private final CapkItem card;

    NotifyCardTask(SwipeDeviceController owner, CapkItem card) {
        this.card = card;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnCapkDetail(card);
    }
}
