/*
 * Sends a JSON object as the body of an HTTP POST on an AsyncTask worker thread and reports the
 * outcome to an ApiCallback. doInBackground receives a HashMap holding "url", "params" and
 * "handler". postJson builds a fresh OkHttp client with 60-second connect, read and write
 * timeouts, runs the call synchronously, and parses the whole body as JSON before it looks at the
 * status code. A success code passes that JSON to onSuccess; any other code sends it through the
 * resource's error parser to onFailure, on the worker thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlightError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPostTask extends AsyncTask {
   /**
    * Resource passed to the error parser when a failed response is interpreted.
    */
   final APIResource resource;

   private ApiPostTask(APIResource resource) {
      this.resource = resource;
   }

   /**
    * Only maps[0] is read, and params must not be null, because its names and string form are used
    * without a check.
    */
   protected Void postJson(HashMap... maps) {
      int timeout = 60;
      String url = (String)maps[0].get("url");
      JSONObject params = (JSONObject)maps[0].get("params");
      ApiCallback handler = (ApiCallback)maps[0].get("handler");
      Logger2.debug("APIResource: post: url = " + url);

      // Only the request's keys are logged; its values carry card and personal data.
      Logger2.warn("APIResource: post: params = " + params.names());

      MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
      OkHttpClient client = (new OkHttpClient.Builder()).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();
      // The body is the JSON object's compact string form, declared as UTF-8 JSON.
      RequestBody body = RequestBody.create(mediaType, params.toString());
      Request request = (new Request.Builder()).url(url).header("User-Agent", APIResource.getUserAgent()).post(body).build();

      try {
         // execute() blocks this worker thread until a response arrives or one of the 60-second
         // timeouts fires.
         Response response = client.newCall(request).execute();
         // Newlines are stripped before parsing. A body that is not JSON, even on success codes,
         // reaches the handler as BAD_RESPONSE_FROM_SERVER.
         String text = response.body().string().replace("\n", "");
         JSONObject json = new JSONObject(text);
         Logger2.warn("APIResource: response = " + json.names());

         if(response.isSuccessful()) {
            Logger2.warn("APIResource: async okhttp post response successful");
            handler.onSuccess(json);
         } else {
            Logger2.warn("APIResource: async okhttp post response unsuccessful");

            try {
               // The error code is parsed from the JSON error body, and the same JSON is handed
               // back so the handler can read its details.
               handler.onFailure(APIResource.parseErrorOf(this.resource, json), json);
            } catch (IllegalStateException e) {
               e.printStackTrace();
               handler.onFailure(CardFlightError.BAD_RESPONSE_FROM_SERVER, null);
            }
         }
      } catch (SocketTimeoutException e) {
         Logger2.info("APIResource: timeout error");
         handler.onFailure(CardFlightError.COMMUNCATION_ERROR, null);
      } catch (IOException e) {
         e.printStackTrace();
         Logger2.warn("APIResource: async okhttp post response threw error");
         handler.onFailure(CardFlightError.COMMUNCATION_ERROR, null);
      } catch (JSONException e) {
         e.printStackTrace();
         handler.onFailure(CardFlightError.BAD_RESPONSE_FROM_SERVER, null);
      }

      // The task result is always null, so the outcome reaches the caller only through the
      // handler.
      return null;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      // Only the first argument given to execute() is used, cast to the request map.
      return postJson((HashMap) params[0]);
   }

   public ApiPostTask(APIResource resource, CallbackHolder holder) {
      this(resource);
   }
}
