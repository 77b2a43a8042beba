/*
 * Receives the outcome of a reversal request and only logs it under the controller's log tag.
 * Neither outcome changes controller or transaction state, and the Charge passed on success is not
 * used.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

class ReversalPaymentHandler implements CardFlightPaymentHandler {

    final CardReaderController controller;
    ReversalPaymentHandler(CardReaderController callback) {
        this.controller = callback;
    }





    @Override
    public void transactionSuccessful(Charge charge) {

        Logger2.log(controller.logTag
                + "onReturnReversalData: transactionSuccessful");
    }

    @Override
    public void transactionFailed(CardFlightError error) {

        Logger2.log(controller.logTag +
                "onReturnReversalData: transactionFailed: " + error
                        .getMessage());

    }


}
