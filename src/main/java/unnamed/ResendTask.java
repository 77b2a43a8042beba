package unnamed;

/**
 * Sends the next chunk of the data being encrypted once the reader has answered a part.
 */
final class ResendTask implements Runnable {
    private final WisePadDispatcher dispatcher;

    ResendTask(WisePadDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        // device is read from the dispatcher at run time, not captured at construction.
        this.dispatcher.device.sendNextChunk();
    }
}
