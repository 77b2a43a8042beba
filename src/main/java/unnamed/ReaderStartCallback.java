/*
 * A transaction step that, when run, tells the controller the card was removed.
 */
package unnamed;

class ReaderStartCallback implements TransactionStep {

    final CardReaderController controller;

    ReaderStartCallback(CardReaderController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.onCardRemoved();
    }
}
