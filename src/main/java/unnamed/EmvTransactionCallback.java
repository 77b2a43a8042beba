/*
 * Wraps the caller's callback for an EMV charge request and copies results onto the transaction
 * before forwarding each response unchanged. On success it saves the token, flags a needed
 * signature and builds a Charge; failures pass straight through.
 */
package unnamed;

import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONException;
import org.json.JSONObject;

class EmvTransactionCallback implements ApiCallback {
    final ApiCallback callback;
    final EmvTransaction transaction;

    EmvTransactionCallback(EmvTransaction emvTransaction, ApiCallback callback) {
        this.transaction = emvTransaction;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        if(obj.has("token")) {
            try {
                transaction.chargeToken = obj.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Read only when a token is present; if extra or cardholder_verification_method is
            // missing, the exception is printed and signatureRequired keeps its value. The value
            // sign in any letter case sets the flag.
            try {
                JSONObject extra = obj.getJSONObject("extra");
                if (extra.getString("cardholder_verification_method").equalsIgnoreCase("sign")) {
                    transaction.signatureRequired = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        transaction.charge =  new Charge(obj);
        callback.onSuccess(obj);
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject obj) {
        callback.onFailure(error, obj);
    }
}
