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
 * AsyncTask that PUTs the "params" JSON to "url" and reports to "handler" on the worker thread.
 * The log tags say "get".
 */
public class ApiPutTask extends AsyncTask {
   final APIResource resource;

   private ApiPutTask(APIResource resource) {
      this.resource = resource;
   }

   /**
    * Params must not be null. IOException and JSONException are only logged, and no callback fires
    * for them.
    */
   protected Void putJson(HashMap... maps) {
      int timeout = 60;
      String url = (String)maps[0].get("url");
      JSONObject params = (JSONObject)maps[0].get("params");
      ApiCallback handler = (ApiCallback)maps[0].get("handler");
      Logger2.debug("APIResource: get: url = " + url);

      try {
         Logger2.warn("APIResource: get: params = " + params.toString(4));
      } catch (JSONException e) {
         e.printStackTrace();
      }

      MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
      HttpClient client = (new HttpClientBuilder()).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();
      HttpRequestBody body = HttpRequestBody.create(mediaType, params.toString());
      HttpRequest request = (new HttpRequestBuilder()).url(url).header("User-Agent", APIResource.getUserAgent()).put(body).build();

      try {
         HttpResponse response = client.newCall(request).execute();
         if(response.isSuccessful()) {
            Logger2.warn("APIResource: async okhttp post response successful");
            handler.onResponse(new JSONObject(response.body().string()));
         } else {
            Logger2.warn("APIResource: async okhttp post response unsuccessful");
            // Unlike in ApiGetTask, an IllegalStateException from reading the body twice is not
            // caught here and escapes doInBackground.
            if(response.body().string().length() > 0) {
               APIResource.parseResponseBodyOf(this.resource, response.body().bytes(), handler);
            } else {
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
      return putJson((HashMap[]) params);
   }

   /**
    * The holder argument is ignored.
    */
   public ApiPutTask(APIResource resource, CallbackHolder holder) {
      this(resource);
   }
}
