/*
 * Reports a signature upload result to its handler: a non-null success body counts as success, a
 * null one as UNKNOWN_ERROR, and a request failure forwards its error.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightSignatureHandler;
import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

public final class SignatureCallback implements ApiCallback {
	final CardFlightSignatureHandler handler;

	public SignatureCallback(CardFlightSignatureHandler handler) {
        this.handler = handler;
	}

    @Override
	public void onSuccess(JSONObject obj) {

        if (obj != null) {
            handler.signatureSuccessful();
        } else {
            handler.signatureFailed(CardFlightError.UNKNOWN_ERROR);
        }
	}
    @Override
	public void onFailure(CardFlightError error, JSONObject response) {
        handler.signatureFailed(error);
	}
}
