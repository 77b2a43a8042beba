package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences where the reader compatibility codes and settings are kept.
 */
class ConfigStore {
    final SharedPreferences preferences;

    ConfigStore(Context context) {
        // MODE_PRIVATE limits the file to this app's own user ID.
        preferences = context.getSharedPreferences("com.cardflight.sdk", Context.MODE_PRIVATE);
    }
}
