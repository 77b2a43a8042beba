/*
 * Forwards a card authorization result to its handler: any success body is parsed into a Charge
 * for authValid, and a failure passes its error to authFailed.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightAuthHandler;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONObject;

public class CardAuthCallback implements ApiCallback  {
    final Card card;
    final CardFlightAuthHandler handler;

    public CardAuthCallback(Card card, CardFlightAuthHandler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        Logger2.debug("Card auth successful");
        // No field of the body is checked before the Charge is built, so every success response
        // reaches authValid.
        Charge charge = new Charge(obj);
        handler.authValid(charge);
    }
    @Override
    public void onFailure(CardFlightError error, JSONObject obj) {
        handler.authFailed(error);
    }

}
