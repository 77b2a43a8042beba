/*
 * Runnable that, when run, hands a stored response to onSuccess on the callback held by a
 * CallbackHolder.
 */
package unnamed;

import org.json.JSONObject;

class SuccessDispatch implements Runnable {
   final JSONObject response;
   final CallbackHolder handler;

   SuccessDispatch(CallbackHolder handler, JSONObject response) {
      this.handler = handler;
      this.response = response;
   }

   @Override
   public void run() {
      this.handler.callback.onSuccess(this.response);
   }
}
