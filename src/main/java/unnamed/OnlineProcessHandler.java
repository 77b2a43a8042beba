/*
 * Handles the server reply to an online processing request by passing its response_tlv string to
 * the controller's static reader through setKeyData. When that field is missing or unreadable the
 * reader gets null. If the reader is gone, the controller is reinitialised and a DEVICE_ERROR
 * result is sent. A failed request is handed to onWalkerEmvError.
 */
package unnamed;

import com.ralnenor.models.CFEMVMessage;
import com.ralnenor.models.CardFlightError;

import org.json.JSONException;
import org.json.JSONObject;

class OnlineProcessHandler implements ApiCallback {
    final CardReaderController controller;

    OnlineProcessHandler(CardReaderController callback) {
        controller = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject jResp;

        try {
            Logger2.log(controller.logTag + "onlineProcessTLV: Response = " + json.toString(4));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        // A reply with a String status field is used as it is; otherwise the data is expected
        // under options. If that lookup fails, the method returns without calling setKeyData at
        // all.
        try {
            if (json.has("status") && json.get("status") instanceof String) {
                jResp = json;
            } else {
                jResp = json.getJSONObject("options");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            Logger2.log(controller.logTag + "onRequestOnlineProcess: Invalid Response");
            return;
        }

        if (CardReaderController.reader != null) {
            if (jResp.has("response_tlv")) {
                try {
                    CardReaderController.reader.setKeyData(jResp.getString("response_tlv"));
                } catch (JSONException e) {
                    CardReaderController.reader.setKeyData(null);
                    e.printStackTrace();
                }
            } else {
                Logger2.log(controller.logTag + "onRequestOnlineProcess: Invalid Response");
                CardReaderController.reader.setKeyData(null);
            }
        } else {
            controller.initializeReader();
            controller.callback.onWalkerTransactionResult(CFEMVMessage.DEVICE_ERROR, null, Boolean.valueOf(false));
        }
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject json) {
        // json may be null here; the NullPointerException is caught and the error object is logged
        // instead.
        try {
            Logger2.log(controller.logTag + "onRequestOnlineProcess: onlineProcessTLV: fail: " + json.toString(4));
        } catch (JSONException | NullPointerException e2) {
            e2.printStackTrace();
            Logger2.log(controller.logTag + "onRequestOnlineProcess: onlineProcessTLV: fail: " + error.toString());
        }

        // A reader that still exists gets a null TLV; the error goes to the callback either way.
        if (CardReaderController.reader != null) {
            CardReaderController.reader.setKeyData(null);
        }
        controller.callback.onWalkerEmvError(error);
    }
}
