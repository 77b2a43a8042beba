/*
 * Runnable that sends the built transaction data as a frame of type 4 and then clears the stored
 * amount, cashback, type, currency and deferred-start state.
 */
package unnamed;

final class SendTransactionDataTask implements Runnable {

    private SwipeDeviceController owner;

    SendTransactionDataTask(final SwipeDeviceController controller) {
        this.owner = controller;
    }

    @Override public final void run() {

        if (!owner.ensurePinKey()) {
            return;
        }

        // The send result is not checked, so the fields below are cleared even if it fails.
        owner.sendCommand(new Frame((byte) 4, SwipeDeviceController.buildTransactionData()));

        SwipeDeviceController.amountText = "0";
        SwipeDeviceController.cashbackText = "0";
        SwipeDeviceController.clearTransactionType(null);
        SwipeDeviceController.currencyCodeText = "";
        SwipeDeviceController.clearDeferredStart(false);

        return;
    }
}
