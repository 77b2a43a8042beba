package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlightError;

import org.json.JSONObject;

/**
 * Wrapper used for POST requests: each result is posted to the main looper before it reaches the
 * wrapped callback.
 */
public class CallbackHolder implements ApiCallback {
   final ApiCallback callback;
   final APIResource resource;

   public CallbackHolder(APIResource resource, ApiCallback callback) {
      this.resource = resource;
      this.callback = callback;
   }

   @Override
   public void onSuccess(JSONObject response) {
      // A Handler on the main looper makes the wrapped callback run on the main thread, whatever
      // thread delivered the result.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new SuccessDispatch(this, response));
   }

   @Override
   public void onFailure(CardFlightError error, JSONObject response) {
      // Failures take the same queue as successes, so both reach the callback in the order they
      // arrived.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new ErrorDispatch(this, error, response));
   }
}
