/*
 * Delivers a stored failure to the callback inside a CallbackHolder when run, so the failure can
 * be posted as a Runnable and handled later.
 */
package unnamed;

import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

class ErrorDispatch implements Runnable {
   final CardFlightError error;
   final JSONObject response;
   final CallbackHolder handler;

   ErrorDispatch(CallbackHolder handler, CardFlightError error, JSONObject response) {
      this.handler = handler;
      this.error = error;
      this.response = response;
   }

   @Override
   public void run() {
      this.handler.callback.onFailure(this.error, this.response);
   }
}
