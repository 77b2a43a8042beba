/*
 * Talks to the payment API: it picks root and callback base URLs from CardFlight.environment,
 * builds one fixed user-agent string, and starts asynchronous POST, GET and PUT tasks. Each
 * request method packs the URL, the JSON params and a handler wrapping this resource and the
 * caller's ApiCallback into one map and hands that map to a new task. Error parsing is private,
 * and the static parseErrorOf and parseResponseBodyOf expose it to code that holds an APIResource.
 */
package com.ralnenor.models;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiGetTask;
import unnamed.ApiPostTask;
import unnamed.ApiPutTask;
import unnamed.CallbackHolder;
import unnamed.Logger2;
import unnamed.MainLooperHandler;
import unnamed.MainLooperResponder;

/**
 * Handles the communication with the API layer.
 *
 */
public class APIResource{
    public static final String API_EXTENSION = "/api/v2";

    public static final String REQUEST_KEY_CARD = "card";
    public static final String REQUEST_KEY_ACCOUNT_TOKEN = "account_token";
    public static final String REQUEST_KEY_AMOUNT = "amount";
    public static final String REQUEST_KEY_DESCRIPTION = "description";
    public static final String REQUEST_KEY_CURRENCY = "currency";
    public static final String REQUEST_KEY_CUSTOMER_ID = "customer_id";
    public static final String REQUEST_KEY_CHARGE_TOKEN = "token";
    public static final String REQUEST_KEY_CALLBACK_URL = "callback_url";
    public static final String REQUEST_KEY_META_DATA = "metadata";

    /**
     * Maps the current environment to a base URL. CUSTOM returns CUSTOM_API_URL, which is null
     * until assigned, and an environment value with no case falls through to null.
     */
    public static String getRootApiUrl() {
        switch ( CardFlight.environment ) {
            case PRODUCTION:    return "https://api.paygate.example";
            case STAGING:       return "https://staging.api.paygate.example";
            case BETA:          return "https://beta.api.paygate.example";
            case CUSTOM:        return CUSTOM_API_URL;
        }
        return null;
    }

    /**
     * PRODUCTION falls through to BETA, so both share one portal URL; CUSTOM uses
     * CUSTOM_API_CALLBACK_URL, and unmatched values give null.
     */
    public static String getCallbackApiUrl() {
        switch ( CardFlight.environment ) {
            case PRODUCTION:
            case BETA:          return "https://merchant-portal.example";
            case STAGING:       return "https://staging.merchant-portal.example";
            case CUSTOM:        return CUSTOM_API_CALLBACK_URL;
        }
        return null;
    }

    /**
     * Base URLs used when the environment is CUSTOM.
     */
    public static String CUSTOM_API_URL;
    public static String CUSTOM_API_CALLBACK_URL;

    /**
     * Built once when the class loads, from the device's release, manufacturer and model, giving a
     * string of the form Android/<release> (<manufacturer>/<model>) followed by the fixed Paygate
     * version suffix.
     */
    private static final String userAgent = "Android/" + Build.VERSION.RELEASE + " (" +
            Build.MANUFACTURER + "/" + Build.MODEL + ")" +
            " Paygate/" + "3.1" + "-" +
            1603091133;

    public static String getUserAgent(){
        return userAgent;
    }

    /**
     * The task receives everything through one map under the keys url, params and handler. The
     * POST path wraps the callback in a CallbackHolder, while GET and PUT each use their own
     * wrapper type.
     */
    public void postAsync(String url, JSONObject params, ApiCallback callback) {
        HashMap<String, Object > param = new HashMap<String, Object >();
        param.put("url", url);
        param.put("params", params);
        param.put("handler", new CallbackHolder(this, callback));
        new ApiPostTask(this, null).execute(param);
    }

    public void getAsync(String url, JSONObject params, ApiCallback callback) {
        HashMap<String, Object > param = new HashMap<String, Object >();
        param.put("url", url);
        param.put("params", params);
        param.put("handler", new MainLooperResponder(this, callback));
        new ApiGetTask(this, null).execute(param);
    }

    public void putAsync(String url, JSONObject params, ApiCallback callback) {
        HashMap<String, Object > param = new HashMap<String, Object >();
        param.put("url", url);
        param.put("params", params);
        param.put("handler", new MainLooperHandler(this, callback));
        new ApiPutTask(this, null).execute(param);
    }

    /**
     * Starts from BAD_RESPONSE_FROM_SERVER and lets the JSON override either field, so
     * {"status":402} without a message yields the default message with status 402. With a null
     * json the optString call throws, the exception is caught, and the unchanged
     * BAD_RESPONSE_FROM_SERVER constant is returned.
     */
    private CardFlightError parseError(JSONObject json) {
        CardFlightError error = CardFlightError.BAD_RESPONSE_FROM_SERVER;

        try {
            String message = json.optString("message", error.getMessage());
            int status = json.optInt("status", error.getCode());
            error = new CardFlightError(message, status);

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Builds an error from a response body and passes it to the callback.
     *
     * @param data response body
     * @param callback ApiCallback
     */

    private void parseResponseBody(byte[] data, ApiCallback callback) {
        CardFlightError error = CardFlightError.BAD_RESPONSE_FROM_SERVER;

        // decodes the response body as UTF-8
        String body = null;
        // Should decoding fail, body stays null and the JSON step below runs on null.
        try {
            body = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // parses the response body as JSON; on failure json stays null
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike parseError, an unparsable body does not fall back to the default error: message
        // stays null and status stays 0. A body of "oops" therefore gives an error of (null, 0),
        // and the callback receives a null json.
        String message = null;
        int status = 0;

        if ( json != null ) {
            message = json.optString("message", error.getMessage());
            status = json.optInt("status", error.getCode());
        }

        error = new CardFlightError(message, status);
        Logger2.log(error.toString());

        // Without a callback the error is only logged.
        if ( callback != null ) {
            callback.onFailure(error, json);
        }
    }

    public static CardFlightError parseErrorOf(APIResource resource, JSONObject json) {
        return resource.parseError(json);
    }
    public static void parseResponseBodyOf(APIResource resource, byte[] data, ApiCallback callback) {
        resource.parseResponseBody(data, callback);
    }
}
