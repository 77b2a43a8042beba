/*
 * Sets the merchant account's EMV-ready flag from the result of the account info request. If the
 * flattened response map holds "is_emv_ready", the flag is parsed from that string. A missing key,
 * a JSON parse error or a failed request all leave the flag false.
 */
package unnamed;

import com.ralnenor.models.CardFlightError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class MerchantAccountCallback implements ApiCallback{

    final MerchantAccountInfo account;
    
    MerchantAccountCallback(MerchantAccountInfo account){
        this.account = account;
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        try {                        
            Logger2.warn("UpdateMerchantAccount response = " + response.toString(4));
            HashMap data = JsonMapParser.parse(response);                        
            Logger2.info("Account: UpdateMerchantAccount: requestSuccessful");
            if(data.containsKey("is_emv_ready")) {
                Logger2.info("Account: is_emv_ready = " + (String)data.get("is_emv_ready"));
                // Boolean.parseBoolean gives true only for "true" in any case; any other text,
                // null included, gives false.
                account.emvReady = Boolean.parseBoolean((String)data.get("is_emv_ready"));
                // Returning here skips the fallback below that forces the flag to false.
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        account.emvReady = false;
        Logger2.info("Account: is_emv_ready = false");
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject response) {
        Logger2.info("Account: UpdateMerchantAccount: requestFailed: Error: " + error.toString());
        account.emvReady = false;
        Logger2.info("Account: is_emv_ready = false");
    }
    
}
