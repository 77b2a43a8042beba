/*
 * Shared support for charge requests. It builds charge and signature URLs from a root API address
 * that a stored preference can override, sends the signature update, and pulls string fields and
 * metadata out of a caller's parameter map. Each string getter returns an empty string instead of
 * null when its key is absent, so callers can put the result straight into a request body.
 * Metadata arrives as a JSONObject and becomes plain Java maps and lists through a recursive walk
 * in which jsonToMap, jsonArrayToList and unwrapJson call one another.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlight;
import com.ralnenor.models.CardFlightError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeApiBase extends APIResource {

    /**
     * charge is the charge identifier placed in the URL path; a null one fails at once with
     * UNKNOWN_ERROR, and no request is sent.
     */
    public void updateSignature(Context context, String charge, String encodedImage, ApiCallback callback) {

        if (charge == null) {
            callback.onFailure(CardFlightError.UNKNOWN_ERROR, null);
            return;
        }

        JSONObject requestMap = new JSONObject();
        try {
            // The API token comes from the CardFlight singleton, the image string goes unchanged
            // as signature_data, and charge is sent as an empty object.
            requestMap.put("key", CardFlight.getInstance().getApiToken());
            requestMap.put("signature_data", encodedImage);
            requestMap.put("charge" ,new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature update goes out through putAsync to the update_signature URL.
        super.putAsync(updateSignatureUrl(context, charge), requestMap, callback);
    }

    /**
     * Each string getter here casts the value to String, so a non-String value under the key
     * throws ClassCastException; an absent key or a null value gives "".
     */
    public String getDescription(HashMap params) {
        String description = (String) params.get("description");

        if (description == null){
            description = "";
        }
        return description;
    }

    public String getCustomerId(HashMap params) {
        String customerId = (String) params.get("customer_id");

        if (customerId == null){
            customerId = "";
        }
        return customerId;
    }

    public String getMerchantId(HashMap params) {
        String merchantId = (String) params.get("merchant_id");

        if (merchantId == null){
            merchantId = "";
        }
        return merchantId;
    }

    public String getServiceFee(HashMap params) {
        String serviceFee = (String) params.get("service_fee");

        if (serviceFee == null){
            serviceFee = "";
        }
        return serviceFee;
    }

    /**
     * A metadata value must be a JSONObject or the cast throws; without one, a new empty map is
     * returned.
     */
    public HashMap getMetadataMap(HashMap params){
        JSONObject metadata = (JSONObject) params.get("metadata");

        if (metadata != null){
            return jsonToMap(metadata);
        } else {
            return new HashMap();
        }
    }

    /**
     * Converts a JSONObject to a map recursively; a key that fails to read is skipped.
     */
    static HashMap jsonToMap(JSONObject json) {
        HashMap<String, Object> retMap = new HashMap<String, Object>();
        Iterator<String> keysItr = json.keys();

        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object jsonValue = null;
            try {
                jsonValue = json.get(key);
                Object value = unwrapJson(jsonValue);
                retMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retMap;
    }

    /**
     * Elements keep their order; one that fails to read is skipped, so the list can be shorter
     * than the array.
     */
    public static List jsonArrayToList(JSONArray array) {
        List list = new ArrayList();
        for(int i = 0; i < array.length(); i++) {
            try {
                list.add(unwrapJson(array.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    /**
     * JSONObject.NULL becomes Java null, nested objects and arrays are converted recursively, and
     * any other value is returned unchanged.
     */
    private static Object unwrapJson(Object jsonValue) {
        if (jsonValue == JSONObject.NULL) {
            return null;
        } else if (jsonValue instanceof JSONObject) {
            return jsonToMap((JSONObject)jsonValue);
        } else if (jsonValue instanceof JSONArray) {
            return jsonArrayToList((JSONArray)jsonValue);
        } else {
            return jsonValue;
        }
    }

    public String getCurrency(HashMap params) {
        String currency = (String) params.get("currency");

        if (currency == null){
            currency = "";
        }
        return currency;
    }

    /**
     * Reads the merchant_id key, the same one getMerchantId reads, so both methods return the same
     * string.
     */
    public String getMerchantRef(HashMap params) {

        String merchantRef = (String) params.get("merchant_id");

        if (merchantRef == null){
            merchantRef = "";
        }
        return merchantRef;
    }

    public String getTlv(HashMap params) {
        String tlv = (String) params.get("tlv");

        if (tlv == null){
            tlv = "";
        }
        return tlv;
    }

    public String getCallbackUrl(HashMap params) {
        String url = (String) params.get("callback_url");

        if (url == null){
            url = "";
        }
        return url;
    }

    /**
     * The root is the _root_api_url entry in the cf_pref preferences when present, else
     * getRootApiUrl(); for a root R and a charge abc the result is R/charges/abc/update_signature.
     */
    protected String updateSignatureUrl(Context context, String charge) {
        SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
        String rootApiUrl = sharedPref.getString("_root_api_url", getRootApiUrl());
        return rootApiUrl + "/charges/" + charge + "/update_signature";
    }

    /**
     * Uses the same root lookup as updateSignatureUrl, so a root R gives R/charges.
     */
    public String buildChargesUrl(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
        String rootApiUrl = sharedPref.getString("_root_api_url", getRootApiUrl());
        return rootApiUrl + "/charges";
    }
}
