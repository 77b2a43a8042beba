package unnamed;

/**
 * Runnable that waits 100 ms and then asks the controller for the next data block.
 */
final class DelayedNextDataBlockTask implements Runnable {

    private ResponseDispatcher owner;

    DelayedNextDataBlockTask(final ResponseDispatcher controller) {
        this.owner = controller;
    }

    @Override public final void run() {
        try {
            // An interrupt cuts the 100 ms pause short; the next block is still requested.
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {
        }
        owner.listener.sendNextDataBlock(null);
    }
}
