/*
 * Converts a decrypt response into a plain map for the handler: success parses the whole body with
 * JsonMapParser.toMap and calls decryptSuccess, and a failure passes its error to decryptFailed.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightDecryptHandler;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDecryptCallback implements ApiCallback  {
    final Card card;
    final CardFlightDecryptHandler handler;

    public CardDecryptCallback(Card card, CardFlightDecryptHandler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        Logger2.debug("Card decrypt successful");
        HashMap cardData = null;
        // If toMap throws JSONException, only the stack trace is printed, and neither
        // decryptSuccess nor decryptFailed is called.
        try {
            cardData = JsonMapParser.toMap(obj);
            handler.decryptSuccess(cardData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onFailure(CardFlightError error, JSONObject obj) {

        handler.decryptFailed(error);
    }

}
