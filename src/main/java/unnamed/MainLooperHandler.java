/*
 * Wraps an ApiCallback so that results reported on a worker thread reach it on the main thread.
 * Each callback posts a dispatch Runnable to a Handler bound to the main looper and returns at
 * once, so the wrapped callbacks run later in the order they were posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

public class MainLooperHandler implements ApiCallback {
   final ApiCallback callback;
   final APIResource resource;

   public MainLooperHandler(APIResource resource, ApiCallback callback) {
      this.resource = resource;
      this.callback = callback;
   }

   @Override
   public void onSuccess(JSONObject response) {
      // Because the Handler is built on the main looper explicitly, this works from any thread,
      // even one that has no looper of its own.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new HandlerSuccessDispatch(this, response));
   }

   @Override
   public void onFailure(CardFlightError error, JSONObject response) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new HandlerErrorDispatch(this, error, response));
   }
}
