package unnamed;

/**
 * Runnable that hands a CapkItem to the listener's onReturnCapkDetail; the owner argument is not kept.
 */
final class ReturnCapkDetailTask implements Runnable {
    private final CapkItem card;

    ReturnCapkDetailTask(SwipeDeviceController owner, CapkItem card) {
        this.card = card;
    }

    public final void run() {
        // card is handed over by reference; null is passed through without a check.
        SwipeDeviceController.listener.onReturnCapkDetail(card);
    }
}
