/*
 * Receives the outcome of voiding a transaction after card removal and only logs it under the
 * controller's log tag. Neither outcome changes controller or transaction state, and the Charge
 * passed on success is not used.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

class VoidPaymentHandler implements CardFlightPaymentHandler {
    final CardReaderController controller;
    VoidPaymentHandler(CardReaderController callback) {
        this.controller =  callback;
    }
    @Override
    public void transactionSuccessful(Charge charge) {
        Logger2.log(controller.logTag+ "onReturnTransactionResult - ICC_CARD_REMOVED: void successful");

    }

    @Override
    public void transactionFailed(CardFlightError error) {

        Logger2.log(controller.logTag + "onReturnTransactionResult - ICC_CARD_REMOVED: void failed - "
                + error.toString());



    }

}
