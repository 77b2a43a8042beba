/*
 * Charge holds one charge record, either with defaults or read from a JSON response, writes it
 * back out as JSON, and offers static calls that post refund, void, capture, signature and
 * cash-charge requests without waiting for the reply. Each request body carries the API token from
 * the CardFlight singleton. Refund, capture and void post to the root API URL plus "/charges/"
 * plus the charge token and an action word. Each reply goes to a callback wrapper around the
 * caller's handler. The integer amounts are hundredths and are returned as two-place BigDecimal
 * values.
 */
package com.ralnenor.models;

import android.content.Context;

import com.ralnenor.interfaces.CardFlightCaptureHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.interfaces.CardFlightSignatureHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChargeApiBase;
import unnamed.PaymentChargeCallback;
import unnamed.VoidChargeCallback;
import unnamed.CaptureChargeCallback;
import unnamed.SignatureCallback;
import unnamed.ChargeResponseCallback;
import unnamed.Logger;
import unnamed.AmountFormatter;

public final class Charge extends ChargeApiBase {

    protected String token;
    protected String currency;
    protected String referenceId;
    protected Integer amount;
    protected Integer amountRefunded;
    protected Boolean refunded;
    protected Boolean captured;
    protected Boolean voided;
    protected Date created;

    /**
     * Raw map whose values are strings when filled by the JSON constructor; getMetadata hands out
     * this same map, so a caller's changes show up in later toJson output.
     */
    protected HashMap metadata = new HashMap();

    /**
     * refunded, captured and voided stay null here; the is* getters read null as false.
     */
    public Charge() {
        token = "";
        currency = "USD";
        referenceId = "";
        amount = 0;
        amountRefunded = 0;
        created = new Date();
    }

    /**
     * Only "amount" is read with getInt, so a missing or non-integer amount throws. The exception
     * is caught and logged, and the fields after it, including created, keep their initial values.
     * created records construction time, not a time from the response.
     */
    public Charge(JSONObject chargeResponse) {

        try {
            token = chargeResponse.optString("token");
            currency = chargeResponse.optString("currency");
            amount = chargeResponse.getInt("amount");
            refunded = chargeResponse.optBoolean("refunded");
            captured = chargeResponse.optBoolean("captured");
            voided = chargeResponse.optBoolean("voided");
            amountRefunded = chargeResponse.optInt("amount_refunded");
            referenceId = chargeResponse.optString("reference_id");

            JSONObject metadataJson = chargeResponse.optJSONObject("metadata");
            copyMetadata(metadataJson);

            created = new Date();
        } catch (JSONException ex) {
            Logger.log("Charge: JSONException caught: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Boolean fields still null are passed as null, which org.json treats as removing the key, so
     * such flags are absent rather than false. Calling an is* getter first stores false and makes
     * the key appear.
     */
    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("token", this.token);
            json.put("currency", this.currency);
            json.put("amount", this.amount);
            json.put("refunded", this.refunded);
            json.put("captured",this.captured);
            json.put("voided", this.voided);
            json.put("amount_refunded", this.amountRefunded);
            json.put("reference_id", this.referenceId);
            json.put("metadata", new JSONObject(metadata));
        } catch (JSONException  e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The handler is told of a failed access check at once and nothing is posted; otherwise the
     * call returns before the server replies, and PaymentChargeCallback reports the outcome later.
     */
    static public void processRefund(final String token, final double amount, final CardFlightPaymentHandler callback){
        Logger.log("Charge refund");
        CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
        if(error != null){
            callback.transactionFailed(error);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("key", CardFlight.getInstance().getApiToken());
            // The double is turned into its text form by AmountFormatter before sending.
            json.put("amount", AmountFormatter.format(amount).toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        APIResource api = new APIResource();
        api.postAsync(buildRefundUrl(token), json, new PaymentChargeCallback(callback));
    }

    /**
     * No access check runs here, unlike refund and capture; the post is sent with whatever token
     * the singleton returns.
     */
    static public void processVoid(final String token, final CardFlightPaymentHandler callback){
        Logger.log("Charge void");
        JSONObject json = new JSONObject();

        try{
            json.put("key", CardFlight.getInstance().getApiToken());
        }catch(JSONException ex){
            ex.printStackTrace();
        }

        APIResource api = new APIResource();
        api.postAsync(buildVoidUrl(token),json,new VoidChargeCallback(callback));
    }

    /**
     * Same sequence as processRefund, but failures and results go to the capture handler through
     * captureFailed and CaptureChargeCallback.
     */
    static public void processCapture(final String token, final double amount, final CardFlightCaptureHandler callback){
        Logger.log("Charge capture");
        CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
        if(error != null){
            callback.captureFailed(error);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("key", CardFlight.getInstance().getApiToken());
            json.put("amount",AmountFormatter.format(amount).toString());
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        APIResource api = new APIResource();
        api.postAsync(buildCaptureUrl(token), json, new CaptureChargeCallback(callback));
    }

    /**
     * Posts the signature data through the base class's updateSignature, with no access check
     * first.
     */
    static public void sendSignatureData(Context context, final String token, final String signatureData, final CardFlightSignatureHandler callback){
        ChargeApiBase api = new ChargeApiBase();
        api.updateSignature(context,token,signatureData,new SignatureCallback(callback));
    }

    /**
     * Checks run in order: API access, then null params (AMOUNT_NOT_INCLUDED), then a zero amount;
     * each failure returns before anything is posted. For example, params whose amount formats to
     * 0.00 give signum 0 and end here, while a negative amount passes this check.
     */
    static public void cashCharge(Context context, final HashMap params, final CardFlightPaymentHandler cardFlightPaymentHandler) {
        Logger.log("cashCharge");
        ChargeApiBase api = new ChargeApiBase();

        CardFlightError apiError = CardFlight.getInstance().ValidateApiAccess();
        if(apiError != null){
            cardFlightPaymentHandler.transactionFailed(apiError);
            return;
        }

        if (params == null) {
            cardFlightPaymentHandler.transactionFailed(CardFlightError.AMOUNT_NOT_INCLUDED);
            return;
        }
        if (AmountFormatter.format(params).signum() == 0) {
            cardFlightPaymentHandler.transactionFailed(CardFlightError.TRANSACTION_AMOUNT_CANNOT_BE_ZERO);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("account_token", CardFlight.getInstance().getAccountToken());
            json.put("key", CardFlight.getInstance().getApiToken());

            json.put("amount", AmountFormatter.format(params).toString());
            json.put("description", api.getDescription(params));
            json.put("currency", api.getCurrency(params));

            json.put("customer_id", api.getCustomerId(params));
            json.put("callback_url", api.getCallbackUrl(params));
            json.put("merchant_id", api.getMerchantId(params));
            json.put("service_fee", api.getServiceFee(params));
            json.put("sub_merchant_id", api.getMerchantRef(params));

            // A cash charge is always sent as not manually entered, method "cash" and no fallback.
            json.put("encrypted_manual_entry", false);

            json.put("transaction_method", "cash");
            json.put("fallback", false);

            // The metadata's text is sent when params hold one; without it the key is left out.
            json.putOpt("metadata", Objects.toString(params.get("metadata"), null));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Uses the base instance's context-based charges URL, not the private static builder
        // below.
        api.postAsync(api.buildChargesUrl(context), json, new ChargeResponseCallback(cardFlightPaymentHandler));
    }

    public String getToken() {
        return token;
    }

    public BigDecimal getAmount() {
        // Example: amount 1234 gives 12.34 and amount 5 gives 0.05; setScale fixes two places.
        return BigDecimal.valueOf(amount / 100.0).setScale(2, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getAmountRefunded() {
        return BigDecimal.valueOf(amountRefunded / 100.0).setScale(2, RoundingMode.HALF_EVEN);
    }

    public boolean isRefunded() {
        // Stores false into the field, so the record changes on first read of a null flag.
        if(refunded == null){
            refunded = false;
        }

        return refunded;
    }

    /**
     * Kept under its misspelled name and only forwards to isCaptured.
     */
    @Deprecated
    public boolean isCaputred() {
        return isCaptured();
    }

    public boolean isCaptured() {
        if(captured == null){
            captured = false;
        }
        return captured;
    }

    public boolean isVoided(){
        if(voided == null){
            voided = false;
        }
        return voided;
    }

    public String getReferenceId(){
        return referenceId;
    }

    public Date getCreated() {
        return created;
    }

    // Copies every metadata entry into the metadata map as a string value.
    private void copyMetadata(JSONObject metadataJson) {
        // Guards against the map having been cleared to null; with a null metadataJson the map is
        // left empty. optString turns nested objects and numbers into text, and a repeated key
        // overwrites the earlier value.
        if (metadata == null) {
            metadata = new HashMap();
        }
        if(metadataJson != null) {
            for (Iterator<String> iterator = metadataJson.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = metadataJson.optString(key);
                metadata.put(key, value);
            }
        }
    }

    public HashMap getMetadata() {
        return metadata;
    }

    private static String buildChargesUrl() {
        return APIResource.getRootApiUrl() + "/charges";
    }

    /**
     * With token "abc" this gives the root URL plus "/charges/abc/refund"; the token is inserted
     * as given.
     */
    private static String buildRefundUrl(final String token){
        return buildChargesUrl() + "/" + token + "/refund";
    }

    private static String buildVoidUrl(final String token){
        return buildChargesUrl() + "/" + token + "/void";
    }

    private static String buildCaptureUrl(final String token){
        return buildChargesUrl() + "/" + token + "/capture";
    }
}
