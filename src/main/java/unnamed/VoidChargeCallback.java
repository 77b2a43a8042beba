package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONObject;

/**
 * Reports a void to the payment handler.
 */
public final class VoidChargeCallback implements ApiCallback {
	final CardFlightPaymentHandler handler;

	public VoidChargeCallback(CardFlightPaymentHandler handler) {
        this.handler = handler;
	}

    @Override
	public void onSuccess(JSONObject obj) {
		// If voided is absent or false, the handler hears nothing at all.
		if (obj.optBoolean("voided")){
			Charge charge = new Charge(obj);
            handler.transactionSuccessful(charge);

		}
	}

    @Override
	public void onFailure(CardFlightError error, JSONObject message) {
        handler.transactionFailed(error);
	}
}
