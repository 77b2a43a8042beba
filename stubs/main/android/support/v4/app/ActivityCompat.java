// Stand-in for the Android support library's ActivityCompat (runtime permission calls); hands on to the platform Activity.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    /**
     * Below API 23 permissions are granted at install time, so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.shouldShowRequestPermissionRationale(permission);
    }
}
