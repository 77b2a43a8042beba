/*
 * Checks and requests Android runtime permissions for an activity or a support fragment. Both
 * requestPermission overloads do nothing below API 23. Otherwise they keep only the permissions
 * not yet granted and branch on whether the platform says a rationale should be shown first. The
 * toast overload shows a toast for each permission needing a rationale and asks only for the rest.
 * The snackbar overload requests nothing immediately if any missing permission needs a rationale;
 * it shows a snackbar whose action retries the whole missing set. The private makeRequest
 * overloads log the count and pass the array and requestCode to the activity or fragment.
 */
package com.ralnenor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.util.Arrays;

import unnamed.Logger2;
import unnamed.RetryActivityListener;
import unnamed.RetryFragmentListener;

public class PermissionUtils {

    /**
     * True for any check result other than PERMISSION_GRANTED, so a denied permission counts as
     * needed.
     */
    public static boolean needsPermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result != PackageManager.PERMISSION_GRANTED;
    }

    private static void makeRequest(Activity activity, String[] permissions, int requestCode) {
        Logger2.log("PermissionUtils: requestPermission(): requesting " + permissions.length + " permissions.");
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static void makeRequest(Fragment fragment, String[] permissions, int requestCode) {
        Logger2.log("PermissionUtils: requestPermission(): requesting " + permissions.length + " permissions.");
        fragment.requestPermissions(permissions, requestCode);
    }

    private static void makeRequest(Activity activity, String permission, int requestCode) {
        Logger2.log("PermissionUtils: requestPermission(): requesting 1 permission.");
        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
    }

    private static void makeRequest(Fragment fragment, String permission, int requestCode) {
        Logger2.log("PermissionUtils: requestPermission(): requesting 1 permission.");
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Returns true only when the permission is still missing and the platform also reports that a
     * rationale should be shown, which typically follows an earlier denial. A granted permission,
     * or one never asked for, yields false.
     */
    public static boolean shouldRequestPermission(Context context, Activity activity, String permission) {
        boolean shouldCheck = needsPermission(context, permission);
        boolean needsRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

        Logger2.log("PermissionUtils: needsPermission = " + shouldCheck);
        Logger2.log("PermissionUtils: needsRationale = " + needsRationale);

        return shouldCheck && needsRationale;
    }


    /**
     * For example, with three permissions where one is granted, one needs a rationale and one does
     * not, the user sees one toast and a request is made for only the last permission.
     */
    public static void requestPermission(Context context, Activity activity, String[] permissions, String rationaleMessage,
                                         int requestCode) {
        Logger2.log("PermissionUtils: requestPermission(toast) called");

        // Runtime permissions exist only from API 23 (M), so on older versions nothing is checked,
        // shown or requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger2.log("PermissionUtils: requestPermission(): not Android M");
            return;
        }

        int count = 0;
        // Sized for the worst case; only the first count slots are filled and passed on.
        String[] requestPermissions = new String[permissions.length];
        for (String permission : permissions) {
            if (needsPermission(context, permission)) {
                Logger2.log("PermissionUtils: requestPermission(): permission not granted");
                boolean needsRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (needsRationale) {
                    Logger2.log("PermissionUtils: requestPermission(): needs rationale");
                    // A permission needing a rationale is left out of the request entirely, and a
                    // toast is shown once for each such permission.
                    Toast.makeText(context, rationaleMessage, Toast.LENGTH_LONG).show();
                } else {
                    Logger2.log("PermissionUtils: requestPermission(): needs no rationale");
                    requestPermissions[count++] = permission;
                }
            } else {
                Logger2.log("PermissionUtils: requestPermission(): permission already granted");
            }
        }

        // When every permission is either granted or held back for a rationale, count stays 0 and
        // no request is made. Otherwise only the filled prefix of the array is sent.
        if (count > 0) {
            makeRequest(activity, Arrays.copyOf(requestPermissions, count), requestCode);
        }
    }

    /**
     * activityOrFragment must be an Activity or a support Fragment. For any other object, both the
     * request branch and showRationale skip it, so nothing is requested or shown.
     */
    public static void requestPermission(Context context, Object activityOrFragment, View layout, String[] permissions,
                                         String rationaleMessage, int requestCode) {
        Logger2.log("PermissionUtils: requestPermission(snackbar) called");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger2.log("PermissionUtils: requestPermission(): not Android M");
            return;
        }

        int count = 0;
        boolean isShowRationale = false;
        String[] requestPermissions = new String[permissions.length];
        for (String permission : permissions) {
            // Every missing permission is queued whether or not it needs a rationale; the
            // rationale check below only sets a flag.
            if (needsPermission(context, permission)) {
                Logger2.log("PermissionUtils: requestPermission(): permission not granted");
                requestPermissions[count++] = permission;

                // The rationale is asked of the same host type that will later make the request. A
                // single permission needing a rationale sets the flag for the whole batch.
                if (activityOrFragment instanceof Activity && ActivityCompat.shouldShowRequestPermissionRationale((Activity) activityOrFragment, permission)) {
                    isShowRationale = true;
                } else if (activityOrFragment instanceof Fragment && ((Fragment) activityOrFragment).shouldShowRequestPermissionRationale(permission)) {
                    isShowRationale = true;
                }
            } else {
                Logger2.log("PermissionUtils: requestPermission(): permission already granted");
            }
        }

        // Trims the array to its count filled slots. With count 0 the array is empty and neither
        // branch below runs.
        requestPermissions = Arrays.copyOf(requestPermissions, count);
        //The user had previously denied the permission, so we must explain why we need it
        if (count > 0 && isShowRationale) {
            // For example, with CAMERA already granted and a location permission denied earlier,
            // only the location permission is queued and the flag is set. The snackbar then
            // carries that one-element array, and no request is made now.
            showRationale(activityOrFragment, layout, requestPermissions, rationaleMessage, requestCode);
        } else if (count > 0) {
            //Nothing to explain, so request permission(s) directly.
            if (activityOrFragment instanceof Activity) {
                makeRequest((Activity) activityOrFragment, requestPermissions, requestCode);
            } else if (activityOrFragment instanceof Fragment) {
                makeRequest((Fragment) activityOrFragment, requestPermissions, requestCode);
            }
        }
    }

    /**
     * Display a snackbar message whose action will request the permissions again.
     */
    private static void showRationale(Object activityOrFragment, View layout, final String[] permissions,
                                      String rationaleMessage, final int requestCode) {
        // The snackbar stays up until its action is tapped; the retry listener gets the same
        // permission array and request code.
        if (activityOrFragment instanceof Activity) {
            Logger2.log("PermissionUtils: requestPermission(): needs rationale");
            Snackbar.make(layout, rationaleMessage, Snackbar.LENGTH_INDEFINITE).
                    setAction("Okay", new RetryActivityListener(activityOrFragment, permissions, requestCode)).show();
        } else if (activityOrFragment instanceof Fragment) {
            Logger2.log("PermissionUtils: requestPermission(): needs rationale");
            Snackbar.make(layout, rationaleMessage, Snackbar.LENGTH_INDEFINITE).
                    setAction("Okay", new RetryFragmentListener(activityOrFragment, permissions, requestCode)).show();
        }
    }

}
