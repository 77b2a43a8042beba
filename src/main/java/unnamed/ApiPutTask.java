/*
 * Sends a JSON object as the body of an HTTP PUT on an AsyncTask worker thread and reports the
 * result to the ApiCallback taken from the request map. A success code has its body parsed as JSON
 * and passed to onSuccess. On any other code, the raw body bytes go to the resource's
 * response-body parser, and an empty body fails at once. Each call builds its own OkHttp client
 * with 60-second timeouts and blocks the worker until the call finishes.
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

public class ApiPutTask extends AsyncTask {
   /**
    * Resource handed to the response-body parser when a request fails.
    */
   final APIResource resource;

   private ApiPutTask(APIResource resource) {
      this.resource = resource;
   }

   /**
    * Params must not be null. Other network errors fail with COMMUNCATION_ERROR and a body that is
    * not JSON with BAD_RESPONSE_FROM_SERVER.
    */
   protected Void putJson(HashMap... maps) {
      int timeout = 60;
      String url = (String)maps[0].get("url");
      JSONObject params = (JSONObject)maps[0].get("params");
      ApiCallback handler = (ApiCallback)maps[0].get("handler");
      Logger2.debug("APIResource: get: url = " + url);

      // Only the request's keys are logged; its values carry the API key and signature.
      Logger2.warn("APIResource: get: params = " + params.names());

      MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
      OkHttpClient client = (new OkHttpClient.Builder()).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();
      RequestBody body = RequestBody.create(mediaType, params.toString());
      // Setting put(body) makes this a PUT; the User-Agent comes from the resource class, as in
      // the other request tasks.
      Request request = (new Request.Builder()).url(url).header("User-Agent", APIResource.getUserAgent()).put(body).build();

      try {
         Response response = client.newCall(request).execute();
         if(response.isSuccessful()) {
            Logger2.warn("APIResource: async okhttp post response successful");
            handler.onSuccess(new JSONObject(response.body().string()));
         } else {
            Logger2.warn("APIResource: async okhttp post response unsuccessful");
            // The body can be read only once, so its bytes serve both the length check and the parse.
            byte[] data = response.body().bytes();
            if(data.length > 0) {
               // The parser gets the handler itself, so it chooses which callback fires; this
               // method fires none for a non-empty error body.
               APIResource.parseResponseBodyOf(this.resource, data, handler);
            } else {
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

      // Always null; results reach the caller only through the handler callbacks.
      return null;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      // Only the first argument given to execute() is read, cast to the request map.
      return putJson((HashMap) params[0]);
   }

   public ApiPutTask(APIResource resource, CallbackHolder holder) {
      this(resource);
   }
}
