/*
 * Wraps an ApiCallback and moves each result onto the main thread. onSuccess and onFailure post a
 * MainLooper dispatch Runnable to a main-looper Handler and return at once; the wrapped callback
 * runs later on the main thread, in posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

public class MainLooperResponder implements ApiCallback {
   final ApiCallback callback;
   final APIResource resource;

   public MainLooperResponder(APIResource resource, ApiCallback callback) {
      this.resource = resource;
      this.callback = callback;
   }

   @Override
   public void onSuccess(JSONObject response) {
      // A Handler built from the main looper needs no looper on the calling thread, so worker
      // threads can call this.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new MainLooperSuccessDispatch(this, response));
   }

   @Override
   public void onFailure(CardFlightError error, JSONObject response) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new MainLooperErrorDispatch(this, error, response));
   }
}
