/*
 * Stores the vault reference from a vault response on the card and then tells the handler; a body
 * without vault, or a request failure, reaches vaultFailed, and each handler call is skipped when
 * the handler is null.
 */
package unnamed;

import com.ralnenor.interfaces.CardFlightCardVaultHandler;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;

import org.json.JSONException;
import org.json.JSONObject;

public class CardVaultCallback implements ApiCallback  {
    final Card card;
    final CardFlightCardVaultHandler handler;

    public CardVaultCallback(Card card, CardFlightCardVaultHandler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject obj) {

        Logger2.debug("Card vault successful");

        // Only the presence of vault decides success: if reading it as a string fails, the error
        // is logged, cardReference keeps its old value, and vaultSuccess is still called.
        if(obj.has("vault")) {
            try {
                card.cardReference = obj.getString("vault");
            } catch (JSONException e) {
                Logger2.debug("Card: vault: requestSuccessful: Error: " + e.getLocalizedMessage());
            }

            if(handler != null) {
                handler.vaultSuccess();
            }
        } else {

            if(handler != null) {
                handler.vaultFailed(CardFlightError.BAD_RESPONSE_FROM_SERVER);
            }
        }
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject response) {
        if(handler != null) {
            handler.vaultFailed(error);
        }
    }
}
