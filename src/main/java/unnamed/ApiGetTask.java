package unnamed;

import android.os.AsyncTask;

import com.ralnenor.models.APIResource;
import com.ralnenor.models.CardFlightError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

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
    * UI. IOException and JSONException call no callback at all.
    */
   protected Void runRequest(HashMap... maps) {
      int timeout = 60;
      String url = (String)maps[0].get("url");
      JSONObject params = (JSONObject)maps[0].get("params");
      ApiCallback handler = (ApiCallback)maps[0].get("handler");
      // The connect, read and write timeouts are each 60 seconds. A timeout surfaces as
      // SocketTimeoutException, which maps to COMMUNCATION_ERROR.
      HttpClient client = (new HttpClientBuilder()).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();
      // The request has no method set, so it goes out as a GET. The params entry is read but never
      // sent.
      HttpRequest request = (new HttpRequestBuilder()).url(url).header("User-Agent", APIResource.getUserAgent()).build();

      try {
         HttpResponse response = client.newCall(request).execute();
         if(response.isSuccessful()) {
            Logger2.warn("APIResource: async okhttp post response successful");
            handler.onResponse(new JSONObject(response.body().string()));
         } else {
            Logger2.warn("APIResource: async okhttp post response unsuccessful");

            try {
               // The body is read once for this length check and read again for bytes().
               if(response.body().string().length() > 0) {
                  APIResource.parseResponseBodyOf(this.resource, response.body().bytes(), handler);
               } else {
                  handler.onError(CardFlightError.BAD_RESPONSE_FROM_SERVER, null);
               }
            } catch (IllegalStateException e) {
               e.printStackTrace();
               handler.onError(CardFlightError.BAD_RESPONSE_FROM_SERVER, null);
            }
         }
      } catch (SocketTimeoutException e) {
         Logger2.info("APIResource: timeout error");
         handler.onError(CardFlightError.COMMUNCATION_ERROR, null);
      } catch (IOException e) {
         e.printStackTrace();
         Logger2.warn("APIResource: async okhttp post response threw error");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return null;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      return runRequest((HashMap[]) params);
   }

   /**
    * The holder argument is ignored.
    */
   public ApiGetTask(APIResource resource, CallbackHolder holder) {
      this(resource);
   }
}
