/*
 * Reports a void request to a payment handler and builds a Charge only from a success body that
 * confirms the void; request failures forward their error to transactionFailed.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONObject;

public final class VoidChargeCallback implements ApiCallback {
	final CardFlightPaymentHandler handler;

	public VoidChargeCallback(CardFlightPaymentHandler handler) {
        this.handler = handler;
	}

    @Override
	public void onSuccess(JSONObject obj) {
		// A success response without voided true becomes TRANSACTION_ERROR.
		if (obj.optBoolean("voided")){
			Charge charge = new Charge(obj);
            handler.transactionSuccessful(charge);

		} else {
			handler.transactionFailed(CardFlightError.TRANSACTION_ERROR);
		}
	}

    /**
     * The failure body is ignored, and only the error reaches the handler.
     */
    @Override
	public void onFailure(CardFlightError error, JSONObject response) {
        handler.transactionFailed(error);
	}
}
