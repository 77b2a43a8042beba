/*
 * Asynchronously requests configuration profiles for this device's manufacturer and model from the
 * API's config_profile endpoint. ProfileResourceCallback handles the response and saves it through
 * ConfigProfile, using the context held here. onFetchComplete is a hook that other code calls; it
 * does nothing in this class.
 */
package unnamed;

import android.content.Context;

import com.ralnenor.models.APIResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResource{

    private final String apiUrl = APIResource.getRootApiUrl() + "/config_profile";
    Context context;

    public ProfileResource(Context context) {
        this.context = context;
    }

    public void fetchProfiles() {

        Logger2.log("ProfileResource fetching profiles");

        String osVersion = android.os.Build.VERSION.RELEASE;
        // For example, the manufacturer and model joined by a single space.
        String deviceModel = String.format("%s %s", android.os.Build.MANUFACTURER, android.os.Build.MODEL);

        JSONObject requestData = new JSONObject();

        try {
            requestData.put("device_model", deviceModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The callback keeps this instance so it can reach its context after the response arrives.
        new APIResource().getAsync(apiUrl, requestData, new ProfileResourceCallback(this));
    }

    protected void onFetchComplete() {
        // does nothing
    }

}
