// Stand-in for the Android support library's ContextCompat (permission check only); hands on to the platform.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * PERMISSION_GRANTED or PERMISSION_DENIED for this process; works below API 23 too.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
