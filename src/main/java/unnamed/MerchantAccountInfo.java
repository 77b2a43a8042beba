/*
 * Holds merchant credentials and an EMV-ready flag that is filled in asynchronously.
 * setCredentials stores the key and account id and starts a GET for the account's info.
 * MerchantAccountCallback later writes emvReady, which is volatile so that other threads see the
 * update.
 */
package unnamed;

import com.ralnenor.models.APIResource;

public class MerchantAccountInfo extends APIResource {
   private String apiKey;
   volatile boolean emvReady;
   private String merchantAccountId;

   public String getApiKey() {
      return this.apiKey;
   }

   public String getMerchantAccountId() {
      return this.merchantAccountId;
   }

   public boolean isEmvReady() {
      return this.emvReady;
   }

   public void setCredentials(String apiKey, String merchantAccountId) {
      this.apiKey = apiKey;
      this.merchantAccountId = merchantAccountId;
      // isEmvReady keeps its earlier value, false at first, until the response is handled.
      this.fetchAccountInfo();
   }

   private void fetchAccountInfo() {
      // No request is sent until both values are non-null.
      if(this.merchantAccountId != null && this.apiKey != null) {
         String infoPath = (new StringBuilder()).append(this.getRootApiUrl()).append("/merchant_account/").append(this.merchantAccountId).append("/info").toString();
         // The key travels in the URL's query string, and the params argument is passed as null.
         String url = infoPath + "?key=" + this.apiKey;
         // The API key is kept out of the log.
         Logger2.info("UpdateMerchantAccount: " + infoPath);
         super.getAsync(url, null, new MerchantAccountCallback(this));
      }
   }
}
