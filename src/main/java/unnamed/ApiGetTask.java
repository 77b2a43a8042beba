package unnamed;

import android.os.AsyncTask;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlightError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that runs a GET in the background. It takes a single HashMap holding "url", "params"
 * and "handler".
 */
public class ApiGetTask extends AsyncTask {
   final APIResource resource;

   private ApiGetTask(APIResource resource) {
      this.resource = resource;
   }

   /**
    * Only maps[0] is read. Callbacks run on the worker thread, so wrap the handler to reach the
    * UI. Other network errors fail with COMMUNCATION_ERROR and a body that is not JSON with
    * BAD_RESPONSE_FROM_SERVER.
    */
   protected Void runRequest(HashMap... maps) {
      int timeout = 60;
      String url = (String)maps[0].get("url");
      JSONObject params = (JSONObject)maps[0].get("params");
      ApiCallback handler = (ApiCallback)maps[0].get("handler");
      // The connect, read and write timeouts are each 60 seconds. A timeout surfaces as
      // SocketTimeoutException, which maps to COMMUNCATION_ERROR.
      OkHttpClient client = (new OkHttpClient.Builder()).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();
      // The request has no method set, so it goes out as a GET. The params go into the query string.
      HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
      if (params != null) {
         for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            query.addQueryParameter(key, params.optString(key));
         }
      }
      Request request = (new Request.Builder()).url(query.build()).header("User-Agent", APIResource.getUserAgent()).build();

      try {
         Response response = client.newCall(request).execute();
         if(response.isSuccessful()) {
            Logger2.warn("APIResource: async okhttp post response successful");
            handler.onSuccess(new JSONObject(response.body().string()));
         } else {
            Logger2.warn("APIResource: async okhttp post response unsuccessful");

            try {
               // The body can be read only once, so its bytes serve both the length check and the parse.
               byte[] data = response.body().bytes();
               if(data.length > 0) {
                  APIResource.parseResponseBodyOf(this.resource, data, handler);
               } else {
                  handler.onFailure(CardFlightError.BAD_RESPONSE_FROM_SERVER, null);
               }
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

      return null;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      return runRequest((HashMap) params[0]);
   }

   /**
    * The holder argument is ignored.
    */
   public ApiGetTask(APIResource resource, CallbackHolder holder) {
      this(resource);
   }
}
