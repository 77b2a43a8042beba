/*
 * Reports a card charge request to a payment handler and logs each outcome; success builds a
 * Charge from the body for transactionSuccessful, and failure logs the error and forwards it to
 * transactionFailed.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import org.json.JSONObject;

public class CardChargeCallback implements ApiCallback {

    final Card card;
    final CardFlightPaymentHandler handler;

    public CardChargeCallback(Card card, CardFlightPaymentHandler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        Logger2.debug("Card: chargeCard: requestSuccessful");
        // Any success body becomes a Charge; its contents are not checked here.
        Charge charge = new Charge(obj);
        handler.transactionSuccessful(charge);
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject response) {
        Logger2.error("Card: chargeCard: requestFailed: Error: " + error.toString());
        handler.transactionFailed(error);
    }

}
