/*
 * Robolectric tests of three card-entry views, each attached to a FrameLayout in a live activity:
 * the grouping and length limit of CardNumEditText, the brand image and flip animation of
 * CardIcon, and the tap handling of InterceptEditText.
 */
package com.ralnenor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnenor.util.CardType;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CardSide;

@RunWith(RobolectricTestRunner.class)
public class CardViewsTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Attaches the view to the activity's layout so focus and visibility behave as on screen, and
     * returns it with its own type.
     */
    private <T extends View> T add(T view) {
        root.addView(view);
        return view;
    }

    @Test
    public void numberFieldGroupsLimitsAndGivesLast4() {
        CardNumEditText field = add(new CardNumEditText(activity));
        // The limit counts the group spaces: 16 digits plus 3 spaces fill 19 characters, so the
        // twentieth digit is dropped.
        field.setMaxCardLength(19);
        field.getText().append("41111111111111112222");
        assertEquals("4111 1111 1111 1111", field.getText().toString());
        assertEquals("1111", field.getLast4Digits());

        // A backspace just after a group space takes the digit before it too.
        field.setSelection(5);
        field.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        // Deleting at index 5 removes the space and the 1 at index 3, and the remaining 15 digits
        // are regrouped from the start.
        assertEquals("4111 1111 1111 111", field.getText().toString());

        field.setText("");
        field.setMaxCardLength(17);
        field.getText().append("3782822463100059");
        // This number is grouped 4-6-5; 15 digits and 2 spaces fill the 17-character limit, so the
        // final 9 is dropped.
        assertEquals("3782 822463 10005", field.getText().toString());
    }

    @Test
    public void iconShowsBrandByNameAndFlipsAfterAnimation() {
        CardIcon icon = add(new CardIcon(activity, null));
        ImageView cvc = CardIcon.getCvcImage(icon);
        ImageView brand = CardIcon.getBrandImage(icon);
        // The drawable is looked up by name, and the nonzero id shows the resource exists before
        // it is compared.
        int visa = activity.getResources().getIdentifier("checkout_card_visa", "drawable", activity.getPackageName());
        assertNotEquals(0, visa);
        icon.setCardType(CardType.VISA);
        assertEquals(visa, shadowOf(brand.getDrawable()).getCreatedFromResId());
        assertTrue(icon.matchesCardType(CardType.VISA));

        // An unknown brand gets the generic card.
        icon.setCardType(CardType.UNKNOWN_CARD);
        assertEquals(activity.getResources().getIdentifier("checkout_default_card", "drawable", activity.getPackageName()),
                shadowOf(brand.getDrawable()).getCreatedFromResId());

        // The CVC image starts hidden while the front side is shown.
        assertEquals(0f, cvc.getAlpha(), 0f);
        icon.setCardSide(CardSide.BACK);
        // 300 ms of main-looper time lets the flip animation finish, so its end values can be
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, cvc.getAlpha(), 0f);
        assertEquals(0f, brand.getAlpha(), 0f);
        // The CVC image ends at full width after the flip, not part way through its scale.
        assertEquals(1f, cvc.getScaleX(), 0f);

        icon.setCardSide(CardSide.FRONT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, cvc.getAlpha(), 0f);
        assertEquals(1f, brand.getAlpha(), 0f);
        assertEquals(1f, brand.getScaleX(), 0f);
    }

    @Test
    public void tapOnInterceptFieldFocusesWithCursorAtEnd() {
        InterceptEditText field = add(new InterceptEditText(activity));
        field.setText("1225");
        // The cursor starts in the middle so the test can see it move to the end.
        field.setSelection(1);
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(field.hasFocus());
        // Four is the end of "1225".
        assertEquals(4, field.getSelectionStart());
        assertEquals("1225", field.getText().toString());
    }
}
