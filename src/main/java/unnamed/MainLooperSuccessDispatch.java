/*
 * Runnable that MainLooperResponder posts; when run, it passes the saved response to the wrapped
 * callback's onSuccess on the main looper.
 */
package unnamed;

import org.json.JSONObject;

class MainLooperSuccessDispatch implements Runnable {
   final JSONObject response;
   final MainLooperResponder responder;

   MainLooperSuccessDispatch(MainLooperResponder responder, JSONObject response) {
      this.responder = responder;
      this.response = response;
   }

   @Override
   public void run() {
      this.responder.callback.onSuccess(this.response);
   }
}
