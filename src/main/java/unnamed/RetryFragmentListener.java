package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The rationale snackbar's action: asks the support Fragment for the permissions again.
 */
public class RetryFragmentListener extends RetryActivityListener {

    public RetryFragmentListener(Object fragment, String[] permissions, int requestCode) {
        super(fragment, permissions, requestCode);
    }

    /**
     * Goes through the Fragment's own requestPermissions; a non-Fragment target throws
     * ClassCastException on click.
     */
    @Override
    public void onClick(View view) {
        ((Fragment) target).requestPermissions(permissions, requestCode);
    }
}
