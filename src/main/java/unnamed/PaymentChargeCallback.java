/*
 * Passes any success body to the payment handler as a Charge without checking it, and passes any
 * failure's error to transactionFailed; the body of a failure is not used.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONObject;

public final class PaymentChargeCallback implements ApiCallback {

	final CardFlightPaymentHandler handler;

	public PaymentChargeCallback(CardFlightPaymentHandler handler) {
        this.handler = handler;
	}

    @Override
	public void onSuccess(JSONObject obj) {
			Charge charge = new Charge(obj);
            handler.transactionSuccessful(charge);
	}
    @Override
	public void onFailure(CardFlightError error, JSONObject response) {
        handler.transactionFailed(error);
	}
}
