/*
 * Runnable that MainLooperHandler posts to the main looper; when run, it passes the saved error
 * and response to the wrapped callback's onFailure.
 */
package unnamed;

import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

class HandlerErrorDispatch implements Runnable {
   final CardFlightError error;
   final JSONObject response;
   final MainLooperHandler handler;

   HandlerErrorDispatch(MainLooperHandler handler, CardFlightError error, JSONObject response) {
      this.handler = handler;
      this.error = error;
      this.response = response;
   }

   @Override
   public void run() {
      this.handler.callback.onFailure(this.error, this.response);
   }
}
