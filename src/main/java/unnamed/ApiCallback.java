package unnamed;

import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

/**
 * Receives the outcome of one API request: the JSON reply on success, or an error plus the error
 * body, which may be null.
 */
public interface ApiCallback {
   void onSuccess(JSONObject response);

   /**
    * Check response for null before reading it.
    */
   void onFailure(CardFlightError error, JSONObject response);
}
