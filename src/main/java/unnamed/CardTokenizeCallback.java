/*
 * Pulls the token string from a tokenize response and hands it to the tokenization handler; a body
 * without a readable token, or a request failure, is reported through tokenizationFailed. Every
 * handler call is skipped when the handler is null.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightTokenizationHandler;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;

import org.json.JSONException;
import org.json.JSONObject;

public class CardTokenizeCallback implements ApiCallback  {
    final Card card;
    final CardFlightTokenizationHandler handler;

    public CardTokenizeCallback(Card card, CardFlightTokenizationHandler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject obj) {

        Logger2.debug("Card tokenize successful");

        try {
            // getString throws when token is absent, which lands in the catch and reports
            // BAD_RESPONSE_FROM_SERVER.
            String token = obj.getString("token");
            if(handler != null) {
                handler.tokenizationSuccessful(token);
            }

        } catch (JSONException e) {
            if(handler != null) {
                handler.tokenizationFailed(CardFlightError.BAD_RESPONSE_FROM_SERVER);
            }
        }
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject response) {
        if(handler != null) {
            handler.tokenizationFailed(error);
        }
    }
}
