/*
 * Holds compatibility codes for three reader families and moves them between a server JSON
 * response, SharedPreferences and a ProfileDatabase. The Context constructor reloads stored
 * values: the codes come from preferences, and when the shuttle code is 2 its settings are rebuilt
 * as JSON text from the database config. The JSON constructor parses a fetched response, and
 * saveProfiles then writes the codes back to preferences. For shuttle code 2 it also converts the
 * settings text into a ReaderConfig and stores it in the database. Code 3 disables a reader, and
 * codes 0 and 2 mean configuration is required.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ConfigProfile {

    /**
     * All codes default to 0, which the isXConfigRequired checks treat as needing configuration.
     */
    private int ramblerCompatibility = 0;

    private int walkerCompatibility = 0;
    /**
     * Stays null unless it is set from JSON, or loaded from preferences when walkerCompatibility
     * is 2.
     */
    private  String walkerConfigSettings;

    private int shuttleCompatibility = 0;
    /**
     * JSON text of the wave settings, written by encodeWaveSettings and read by buildWaveSettings;
     * loadProfiles sets it to an empty string unless the shuttle code is 2.
     */
    private String shuttleConfigSettings;

    /**
     * Static, so only the first Context-based construction in the process logs this banner,
     * although loadProfiles logs the codes on every construction.
     */
    private static boolean loaded = false;

    //region constructors
    public ConfigProfile(Context context){
        // Must run before the logging below so that the logged values are the stored ones, not the
        // defaults.
        loadProfiles(context);
        if (!loaded) {
            loaded = true;
            Logger2.log("*** ConfigProfile Loaded ***");
            Logger2.log("ramblerCompatibility: " + ramblerCompatibility);
            Logger2.log("walkerCompatibility: " + walkerCompatibility);
            Logger2.log("shuttleCompatibility: " + shuttleCompatibility);
        }
    }

    /**
     * A missing profile object leaves that reader's defaults; a missing compatibility key gives 0,
     * and optString returns an empty string for a missing config_settings.
     */
    public ConfigProfile(JSONObject jsonObject) {
        JSONObject ramblerJson = jsonObject.optJSONObject("rambler_profile");
        JSONObject walkerJson = jsonObject.optJSONObject("walker_profile");
        JSONObject shuttleJson = jsonObject.optJSONObject("shuttle_profile");

        if (ramblerJson != null) {
            ramblerCompatibility = ramblerJson.optInt("compatibility", 0);
        }

        if (walkerJson != null) {
            walkerCompatibility = walkerJson.optInt("compatibility", 0);
            walkerConfigSettings = walkerJson.optString("config_settings");
        }

        if (shuttleJson != null) {
            shuttleCompatibility = shuttleJson.optInt("compatibility", 0);
            shuttleConfigSettings = shuttleJson.optString("config_settings");
        }
    }
    //endregion

    //region Configuration
    public boolean isWalkerEnabled() {
        // Only code 3 disables; every other value, including ones not used elsewhere, counts as
        // enabled.
        return walkerCompatibility != 3;
    }

    public boolean isShuttleEnabled() {
        return shuttleCompatibility != 3;
    }

    public boolean isWalkerConfigRequired() {
        // Codes 0 and 2 require configuration, so a device never profiled (default 0) requires it
        // too; code 1 returns false.
        return walkerCompatibility == 2 || walkerCompatibility == 0;
    }

    public boolean isShuttleConfigRequired() {
        return shuttleCompatibility == 2 || shuttleCompatibility == 0;
    }
    //endregion

    //region Profile storage
    public void saveProfiles(Context context) {

        Logger2.log("ConfigProfile saving profiles");

        // Uses the same preferences file and keys as loadProfiles, so the two must be changed
        // together.
        SharedPreferences preferences = context.getSharedPreferences(
                        "com.cardflight.sdk",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("rambler_compatibility", ramblerCompatibility);

        editor.putInt("walker_compatibility", walkerCompatibility);
        // Walker settings are persisted only for code 2, matching loadProfiles, which reads them
        // only for code 2.
        if (walkerCompatibility == 2) {
            editor.putString("walker_config_settings", walkerConfigSettings);
        }

        editor.putInt("shuttle_compatibility", shuttleCompatibility);

        // apply commits the preference edits asynchronously; the shuttle settings are not written
        // here but go to the database below.
        editor.apply();

        // Requires non-empty text so that buildWaveSettings has JSON to parse; for any other
        // shuttle code the database is left untouched.
        if (shuttleCompatibility == 2
                && shuttleConfigSettings != null
                && !shuttleConfigSettings.isEmpty())
        {
            ProfileDatabase database = new ProfileDatabase(context);
            database.open();
            database.saveConfig(buildWaveSettings());
            database.close();
        }

    }

    private void loadProfiles(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "com.cardflight.sdk",
                Context.MODE_PRIVATE);

        ramblerCompatibility = preferences.getInt("rambler_compatibility", 0);

        walkerCompatibility = preferences.getInt("walker_compatibility", 0);

        shuttleCompatibility = preferences.getInt("shuttle_compatibility", 0);

        Logger2.log("*** ConfigProfile Loaded ***");
        Logger2.log("ramblerCompatibility: " + ramblerCompatibility);
        Logger2.log("walkerCompatibility: " + walkerCompatibility);
        Logger2.log("shuttleCompatibility: " + shuttleCompatibility);

        if (walkerCompatibility == 2) {
            walkerConfigSettings = preferences.getString("walker_config_settings", "");
        }

        // Shuttle settings live in the database, so they are re-serialized from there instead of
        // being read from preferences.
        if (shuttleCompatibility == 2) {
            shuttleConfigSettings = encodeWaveSettings(context);
        } else {
            shuttleConfigSettings = "";
        }
    }
    //endregion

    //region Wave Settings

    private ReaderConfig buildWaveSettings() {
        // Starts from a fresh config; if parsing or a setter throws, the remaining setters are
        // skipped and the config is returned with only the earlier fields set.
        ReaderConfig cfg = new ReaderConfig();
        try {
            JSONObject json = new JSONObject(shuttleConfigSettings);
            // Key-to-setter pairs mirror encodeWaveSettings (for example "__high" to tone and
            // "_low" to level), so a saved config round-trips; missing int keys give 0, and
            // missing short keys give null through toShortValue.
            cfg.setMode(toShortValue(json.opt("direction_output_wave")));
            cfg.setSampleRate(json.optInt("input_frequency"));
            cfg.setOutputRate(json.optInt("output_frequency"));
            cfg.setVolume(json.optInt("record_buffer_size"));
            cfg.setChannels(json.optInt("read_buffer_size"));
            cfg.setOffset(json.optInt("wave_direction"));
            cfg.setTone(toShortValue(json.opt("__high")));
            cfg.setPitch(toShortValue(json.opt("__low")));
            cfg.setLimit(toShortValue(json.opt("_high")));
            cfg.setLevel(toShortValue(json.opt("_low")));
            cfg.setDelay(toShortValue(json.opt("high_threshold")));
            cfg.setThreshold(toShortValue(json.opt("low_threshold")));
            // optDouble yields NaN when the key is missing.
            cfg.setRatio(json.optDouble("device_apm_base"));
            cfg.setAttack(toShortValue(json.opt("min")));
            cfg.setRelease(toShortValue(json.opt("max")));
            cfg.setBaudRate(json.optInt("baud_rate"));
            cfg.setRetries(toShortValue(json.opt("preamble_factor")));
            // The int is narrowed to a byte, so for example 300 becomes 44.
            cfg.setTag(Integer.valueOf(json.optInt("shuttle_channel")).byteValue());
            cfg.setFastMode(toShortValue(json.opt("headset_force_plug")));
            cfg.setFlags(toShortValue(json.opt("use_voice_recognizition")));
            cfg.setExtra(toShortValue(json.opt("volumeLevelAdjust")));
        } catch (Exception ex) {
            Logger2.log("ConfigProfile error: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        return cfg;
    }

    /**
     * Returns "" when the database holds no config or serializing fails; the database is opened
     * and closed here.
     */
    private String encodeWaveSettings(Context context) {

        String settings = "";
        ProfileDatabase database = new ProfileDatabase(context);
        database.open();
        JSONObject json = new JSONObject();
        // With no stored config the JSON is never built and settings stays empty.
        if (database.hasConfig()) {
            ReaderConfig cfg = database.getConfig();
            try {
                json.put("direction_output_wave", cfg.getMode());
                json.put("input_frequency", cfg.getSampleRate());
                json.put("output_frequency", cfg.getOutputRate());
                json.put("record_buffer_size", cfg.getVolume());
                json.put("read_buffer_size", cfg.getChannels());
                json.put("wave_direction", cfg.getOffset());
                json.put("_low", cfg.getLevel());
                json.put("_high", cfg.getLimit());
                json.put("__low", cfg.getPitch());
                json.put("__high", cfg.getTone());
                json.put("high_threshold", cfg.getDelay());
                json.put("low_threshold", cfg.getThreshold());
                json.put("device_apm_base", cfg.getRatio());
                json.put("min", cfg.getAttack());
                json.put("max", cfg.getRelease());
                json.put("baud_rate", cfg.getBaudRate());
                json.put("preamble_factor", cfg.getRetries());
                json.put("shuttle_channel", Integer.valueOf(cfg.getTag()));
                json.put("headset_force_plug", cfg.getFastMode());
                json.put("use_voice_recognizition", cfg.getFlags());
                json.put("volumeLevelAdjust", cfg.getExtra());

                // Assigned only after every put succeeds, so a failure part-way still returns an
                // empty string.
                settings = json.toString();
            } catch (Exception ex) {
                Logger2.log("ConfigProfile error: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
        database.close();
        return settings;
    }

    /**
     * Integers are narrowed, so 70000 becomes 4464 (70000 − 65536). Numeric strings are parsed and
     * then truncated, so "12.7" gives 12. Unparsable strings, null and other types give null.
     */
    private Short toShortValue(Object value) {
        try {
            if (value instanceof Short) {
                return (Short) value;
            } else if (value instanceof Number) {
                return ((Number) value).shortValue();
            } else if (value instanceof String) {
                return (short) Double.parseDouble((String) value);
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    //endregion
}
