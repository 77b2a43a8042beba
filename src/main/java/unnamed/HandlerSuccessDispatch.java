/*
 * Runnable that MainLooperHandler posts to the main looper; when run, it hands the saved response
 * to the wrapped callback's onSuccess.
 */
package unnamed;

import org.json.JSONObject;

class HandlerSuccessDispatch implements Runnable {
   final JSONObject response;
   final MainLooperHandler handler;

   HandlerSuccessDispatch(MainLooperHandler handler, JSONObject response) {
      this.handler = handler;
      this.response = response;
   }

   @Override
   public void run() {
      this.handler.callback.onSuccess(this.response);
   }
}
