/*
 * Receives the profile fetch result. On success it parses the JSON into a ConfigProfile and
 * persists it with the owning ProfileResource's context. On failure it only logs. A JSONException
 * from toString(4) while logging skips both parsing and saving.
 */
package unnamed;

import com.ralnenor.models.CardFlightError;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileResourceCallback implements ApiCallback{
    final ProfileResource profileResource;

    ProfileResourceCallback(ProfileResource profileResource) {

        this.profileResource = profileResource;
    }

    @Override
    public void onSuccess(JSONObject value) {
        try {
            Logger2.log("ProfileResource fetched: " + value.toString(4));
            ConfigProfile profiles = new ConfigProfile(value);
            profiles.saveProfiles(profileResource.context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject value) {
        Logger2.log("ProfileResource error in getting profiles : " + error.toString());
    }

}
