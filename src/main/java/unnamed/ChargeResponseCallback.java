/*
 * Turns a charge response into a payment result; a success body that carries a message is still
 * reported as a failure, with an error built from that message and its status.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChargeResponseCallback implements ApiCallback {
	final CardFlightPaymentHandler handler;

	public ChargeResponseCallback(CardFlightPaymentHandler handler) {
        this.handler = handler;
    }

    @Override
	public void onSuccess(JSONObject obj) {
		Logger2.debug("Card chargeCard successful");
		// A Charge is built from every success body, but it reaches the handler only when no
		// message is present.
		Charge charge = new Charge(obj);

		// If message or status cannot be read, the preset TRANSACTION_ERROR is reported instead.
		if(obj.has("message")) {
			CardFlightError error = CardFlightError.TRANSACTION_ERROR;
			try {
				error = new CardFlightError(obj.getString("message"), obj.getInt("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.transactionFailed(error);
		} else {
            handler.transactionSuccessful(charge);
		}
	}

    @Override
    public void onFailure(CardFlightError error, JSONObject response) {
        handler.transactionFailed(error);
    }
}
