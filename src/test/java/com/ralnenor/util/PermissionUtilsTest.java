/*
 * Robolectric tests of PermissionUtils that check which of three permissions each request form
 * asks for, and when it asks. setUp leaves the three in distinct states: RECORD_AUDIO granted,
 * CAMERA needing a rationale, and ACCESS_FINE_LOCATION missing without one. The toast form
 * requests at once. The form given a layout first shows the rationale text with an "Okay" button.
 * The fragment form is seen through the permission intent it starts for a result. findText locates
 * views by their exact text across the whole window.
 */
package com.ralnenor.util;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * One permission in each state, in the order the requests are expected to keep.
     */
    private static final String[] ASKED = {RECORD_AUDIO, CAMERA, ACCESS_FINE_LOCATION};

    private Activity activity;
    private FrameLayout layout;

    @Before
    public void setUp() {
        // setup() runs the activity through its lifecycle so that views set on it are attached and
        // can be shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // Audio is granted; the camera was denied before, so the system wants a rationale.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null when none does; a ViewGroup's children are tried in index order.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void toastFormRequestsMissingPermissionsWithoutRationale() {
        // A granted permission needs nothing, and only CAMERA, marked for a rationale, counts as
        // one to explain.
        assertFalse(PermissionUtils.needsPermission(activity, RECORD_AUDIO));
        assertTrue(PermissionUtils.shouldRequestPermission(activity, activity, CAMERA));
        assertFalse(PermissionUtils.shouldRequestPermission(activity, activity, ACCESS_FINE_LOCATION));

        // RECORD_AUDIO is dropped as granted and CAMERA as needing a rationale, so only
        // ACCESS_FINE_LOCATION goes to the system under code 7, while the text shows as a toast.
        PermissionUtils.requestPermission(activity, activity, ASKED, "why", 7);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertEquals("why", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snackbarFormShowsRationaleAndAsksAgainOnOkay() {
        PermissionUtils.requestPermission(activity, activity, layout, ASKED, "why", 8);
        // With a rationale pending, the layout form asks for nothing until the user confirms.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(findText(layout.getRootView(), "why").isShown());

        ((Button) findText(layout.getRootView(), "Okay")).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        // After Okay, both ungranted permissions go out together in ASKED order.
        assertArrayEquals(new String[]{CAMERA, ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The rationale view is gone once it has been confirmed.
        assertNull(findText(layout.getRootView(), "why"));
    }

    @Test
    public void fragmentFormSkipsGrantedAndRequestsThroughFragment() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment before the first request is made through it.
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        PermissionUtils.requestPermission(activity, fragment, layout, new String[]{RECORD_AUDIO}, "why", 9);
        // When every permission is already granted, no request intent is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        PermissionUtils.requestPermission(activity, fragment, layout, new String[]{RECORD_AUDIO, ACCESS_FINE_LOCATION}, "why", 9);
        // A fragment request shows up as the platform's permission intent, whose names extra holds
        // only the missing permission.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION},
                intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // CAMERA needs a rationale, so nothing starts until Okay is clicked.
        PermissionUtils.requestPermission(activity, fragment, layout, new String[]{CAMERA}, "why", 10);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((Button) findText(layout.getRootView(), "Okay")).performClick();
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{CAMERA}, intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }
}
