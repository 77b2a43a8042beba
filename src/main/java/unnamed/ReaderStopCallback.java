/*
 * A transaction step that, when run, just calls the controller's requestKsn method.
 */
package unnamed;

class ReaderStopCallback implements TransactionStep {
    final CardReaderController controller;

    ReaderStopCallback(CardReaderController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.requestKsn();
    }
}
