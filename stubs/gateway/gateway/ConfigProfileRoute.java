// Stand-in for the gateway's reader profile route (GET /config_profile), part of the gateway stand-in.
package gateway;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the reader profiles the server knows per phone model ("MANUFACTURER MODEL") and answers
 * the profile request with the ones for the model asked about; an unknown model gets none.
 */
public final class ConfigProfileRoute {
    private static final Map<String, JSONObject> profiles = new HashMap<>();

    private ConfigProfileRoute() {
    }

    /** Sets a reader's profile for a phone model: its compatibility code and config settings text. */
    public static synchronized void put(String deviceModel, String reader, int compatibility, String configSettings) throws JSONException {
        JSONObject known = profiles.computeIfAbsent(deviceModel, model -> new JSONObject());
        known.put(reader + "_profile", new JSONObject().put("compatibility", compatibility).put("config_settings", configSettings));
    }

    public static synchronized void clear() {
        profiles.clear();
    }

    static synchronized JSONObject answer(JSONObject query) throws JSONException {
        JSONObject known = profiles.get(query.optString("device_model"));
        return new JSONObject(known == null ? "{}" : known.toString());
    }
}
