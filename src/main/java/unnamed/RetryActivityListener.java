/*
 * Click listener that re-requests the stored permissions with the stored request code through
 * ActivityCompat; RetryFragmentListener shares these fields and overrides onClick.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.view.View;

/**
 * The rationale snackbar's action: asks the Activity for the permissions again.
 */
public class RetryActivityListener implements View.OnClickListener {
    final Object target;
    final String[] permissions;
    final int requestCode;

    public RetryActivityListener(Object activity, String[] permissions, int requestCode) {
        this.target = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void onClick(View view) {
        // Throws ClassCastException when target is not an Activity.
        ActivityCompat.requestPermissions((Activity) target, permissions, requestCode);
    }
}
