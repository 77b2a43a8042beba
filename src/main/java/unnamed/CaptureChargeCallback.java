/*
 * Turns a capture API response into handler calls: only a success body whose captured flag is true
 * yields a Charge, and anything else reports CHARGE_NOT_CAPTURED or the request's own error.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightCaptureHandler;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONObject;

public final class CaptureChargeCallback implements ApiCallback {
	final CardFlightCaptureHandler handler;

	public CaptureChargeCallback(CardFlightCaptureHandler handler) {
        this.handler = handler;
	}

    @Override
	public void onSuccess(JSONObject obj) {
        // optBoolean gives false when captured is missing, so a body without it is treated as not
        // captured.
        if (obj.optBoolean("captured")) {
			Charge charge = new Charge(obj);
            handler.captureSuccessful(charge);
		} else {
			Logger2.debug(CardFlightError.CHARGE_NOT_CAPTURED.toString());
			handler.captureFailed(CardFlightError.CHARGE_NOT_CAPTURED);
		}
	}
    @Override
	public void onFailure(CardFlightError error, JSONObject response) {
        handler.captureFailed(error);
	}
}
