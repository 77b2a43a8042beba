/*
 * Holds one EMV charge attempt and talks to the charges API for it in two steps. processOnline
 * posts the card's TLV data with the sale details to create a charge, and sendBatchTlv later posts
 * more TLV data to that charge's confirmation URL. The first response passes through
 * EmvTransactionCallback, which records the charge token, the signature need and a Charge on this
 * object before the caller's callback runs. sendBatchTlv needs that token, so it must follow a
 * successful processOnline.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnenor.models.CFEMVTransactionState;
import com.ralnenor.models.CardFlight;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmvTransaction extends ChargeApiBase {
    private Double amount;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public CFEMVTransactionState getState() {
        return state;
    }

    public void setState(CFEMVTransactionState newState) {
        Logger2.debug("CFEMVTransaction: setCurrentState: " + newState.toString());
        this.state = newState;
    }

    private CFEMVTransactionState state = CFEMVTransactionState.NEW;

    private int retryCount;

    private HashMap metadata;

    /**
     * Set only by EmvTransactionCallback from a token in the charge response; sendBatchTlv refuses
     * to run while it is null.
     */
    String chargeToken;

    public String getChargeToken() {
        return chargeToken;
    }

    /**
     * Becomes true when the charge response asks for a signature; nothing here sets it back to
     * false.
     */
    Boolean signatureRequired = false;

    private Context context;

    public EmvTransaction(Context context) {
        this.context = context;
        this.retryCount = 0;
        this.amount = null;
        this.state = CFEMVTransactionState.NEW;
    }

    public EmvTransaction(Context context, Double amount, HashMap metadata) {
        this.context = context;
        this.retryCount = 0;
        this.amount = amount;
        this.state = CFEMVTransactionState.NEW;
        this.metadata = metadata;
    }

    /**
     * True only in FALLBACK or WAITING_FOR_SWIPE, and only when an amount is set; for example,
     * FALLBACK with a null amount gives false.
     */
    public boolean canFallbackSwipe() {
        boolean isValidState = state == CFEMVTransactionState.FALLBACK || state == CFEMVTransactionState.WAITING_FOR_SWIPE;
        return isValidState && this.amount != null;
    }

    /**
     * The copy gets the same context, amount and metadata map reference, but it starts in NEW with
     * no charge token, charge, ids or signature flag.
     */
    public EmvTransaction copy() {
        return new EmvTransaction(context,  this.amount, this.metadata);
    }

    public void processOnline(String tlv, HashMap params, ApiCallback callback) {
        // API access is checked first; on an error the callback gets it with a null body, and no
        // request is made.
        CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
        if (error != null) {
            callback.onFailure(error, null);
            return;
        }

        JSONObject requestMap = new JSONObject();

        // A JSONException while filling the body only prints its trace, and the request is still
        // sent with the fields put so far. For the amount, 1250 is divided to 12.5 before
        // formatting, while null, 0 or a negative value uses AmountFormatter.getAmount(params).
        try {
            requestMap.put("account_token", CardFlight.getInstance().getAccountToken());
            requestMap.put("key", CardFlight.getInstance().getApiToken());
            requestMap.put("encrypted_manual_entry", false);

            // The amount given to the reader (cents) is charged in dollars; without one, the
            // details' amount.
            requestMap.put("amount", (amount != null && amount > 0 ? AmountFormatter.format(amount / 100.0)
                    : AmountFormatter.getAmount(params)).toString());
            requestMap.put("card", "");

            // These fields come from the ChargeApiBase getters, so a key missing from params is
            // sent as an empty string.
            requestMap.put("description", getDescription(params));
            requestMap.put("currency", this.getCurrency(params));

            requestMap.put("customer_id", this.getCustomerId(params));

            requestMap.put("callback_url", this.getCallbackUrl(params));

            requestMap.put("merchant_id", this.getMerchantId(params));

            requestMap.put("service_fee", this.getServiceFee(params));

            // fallback is always false here, and a null tlv is sent as an empty string.
            requestMap.put("fallback", false);
            requestMap.put("tlv", tlv != null ? tlv : "");
            // metadata must be a JSONObject or the cast throws; the caller's own object is changed
            // in place and gains transaction_method set to dipped.
            JSONObject metadata = (JSONObject) params.get("metadata");
            if(metadata == null) {
                metadata = new JSONObject();
            }
            metadata.put("transaction_method","dipped");
            requestMap.put("metadata", metadata);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Credentials are left out of the logged copy
            JSONObject loggedRequest = new JSONObject(requestMap.toString());
            loggedRequest.remove("key");
            loggedRequest.remove("account_token");
            Logger2.verbose("CFEMVTransaction: onlineProcessTLV: " + loggedRequest.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the root plus /charges, and callback sees the response only after the wrapper
        // has updated this transaction.
        super.postAsync(chargesEndpoint(this.context), requestMap, new EmvTransactionCallback(this, callback));
    }



    public void sendBatchTlv(String tlv, ApiCallback callback) {
        CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
        if (error != null) {
            callback.onFailure(error, null);
            return;
        }

        // Without a token from an earlier charge response, the caller gets CHARGE_TOKEN_MISSING,
        // and nothing is sent.
        if(chargeToken == null) {
            callback.onFailure(CardFlightError.CHARGE_TOKEN_MISSING, null);
            return;
        }

        JSONObject requestMap = new JSONObject();

        try {
            requestMap.put("key", CardFlight.getInstance().getApiToken());
            requestMap.put("tlv",tlv != null ? tlv : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The API key is left out of the logged copy
            JSONObject loggedRequest = new JSONObject(requestMap.toString());
            loggedRequest.remove("key");
            Logger2.verbose("CFEMVTransaction: sendBatchTLV: " + loggedRequest.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is passed directly, so the confirmation response does not change this
        // transaction's fields.
        super.postAsync(confirmationEndpoint(this.context), requestMap, callback);

    }

    public Charge getCharge() {
        return charge;
    }

    public Boolean isSignatureRequired() {
        return signatureRequired;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setCharge(Charge charge) {
        this.charge = charge;
    }

    Charge charge;
    private String transactionId;
    private String referenceId;

    private String pendingAuthCode = null;

    private String chargesEndpoint(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
        String rootApiUrl = sharedPref.getString("_root_api_url", getRootApiUrl());
        return rootApiUrl + "/charges";
    }

    /**
     * Builds the URL from the current chargeToken; for example, the token abc with a root R gives
     * R/charges/abc/confirmation.
     */
    private String confirmationEndpoint(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
        String rootApiUrl = sharedPref.getString("_root_api_url", getRootApiUrl());
        return rootApiUrl + "/charges/" + this.chargeToken + "/confirmation";
    }
}
