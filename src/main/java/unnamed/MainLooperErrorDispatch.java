/*
 * Runnable that MainLooperResponder posts to the main looper; when run, it passes the saved error
 * and response to the wrapped callback's onFailure.
 */
package unnamed;

import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

class MainLooperErrorDispatch implements Runnable {
   final CardFlightError error;
   final JSONObject response;
   final MainLooperResponder responder;

   MainLooperErrorDispatch(MainLooperResponder responder, CardFlightError error, JSONObject response) {
      this.responder = responder;
      this.error = error;
      this.response = response;
   }

   @Override
   public void run() {
      this.responder.callback.onFailure(this.error, this.response);
   }
}
