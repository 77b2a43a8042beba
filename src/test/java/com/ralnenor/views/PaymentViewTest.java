/*
 * Robolectric tests of PaymentView, driven through its own fields, which the view's static getters
 * expose. Each keystroke is appended on its own so the fields' watchers react as they would to
 * typing. Focus is expected to step from the number to the expiry, then the CVV and, when enabled,
 * the zip. Every card the view reports is collected in the cards list, so its contents show
 * whether the listener was called and what it received. Other tests cover brand limits, collapsing
 * the number and sliding it back, the zip keys, and locking.
 */
package com.ralnenor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralnenor.models.Card;
import com.ralnenor.util.CardType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentViewTest {

    private Activity activity;
    private PaymentView view;
    /**
     * Receives every card the view reports; an empty list means the listener was never called.
     */
    private final List<Card> cards = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PaymentView(activity);
        activity.setContentView(view);
        // A method reference, so each reported Card is simply appended.
        view.setCardListener(cards::add);
    }

    /**
     * Appends one character at a time so text watchers fire once per keystroke rather than once
     * for the whole string.
     */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().append(String.valueOf(c));
        }
    }

    private CardNumEditText number() {
        return PaymentView.getCardNumberView(view).getCardField();
    }

    /** Types a card number and an expiry; the form then waits in the CVV. */
    private void typeNumberAndExpiry(String cardNumber) {
        type(number(), cardNumber);
        type(PaymentView.getExpirationField(view), "1228");
    }

    @Test
    public void fullEntryHandsListenerTheTypedCard() throws Exception {
        view.setZipCodeEnabled(true);
        type(number(), "4111111111111111");
        // A complete number collapses behind the overlay and hands focus to the expiry field.
        assertEquals(View.VISIBLE, PaymentView.getOverlayView(view).getVisibility());
        assertTrue(PaymentView.getExpirationField(view).hasFocus());
        type(PaymentView.getExpirationField(view), "1228");
        // The four digits gain a slash after the month.
        assertEquals("12/28", PaymentView.getExpirationField(view).getText().toString());
        assertTrue(PaymentView.getCvvField(view).hasFocus());
        type(PaymentView.getCvvField(view), "123");
        // With zip enabled, a full CVV moves focus on to the zip instead of completing the form.
        assertTrue(PaymentView.getZipCodeField(view).hasFocus());
        type(PaymentView.getZipCodeField(view), "94107");

        // The last reported card is the one completed by the zip code.
        JSONObject card = cards.get(cards.size() - 1).toJson();
        assertEquals("4111111111111111", card.getString("card_number"));
        assertEquals(12, card.getInt("exp_month"));
        assertEquals(28, card.getInt("exp_year"));
        assertEquals("123", card.getString("cvv"));
        assertEquals("94107", card.getString("zip_code"));
    }

    @Test
    public void amexNumberSwitchesLimitsAndIcon() {
        type(number(), "3782822463100059");
        assertEquals("3782 822463 10005", number().getText().toString());
        assertTrue(PaymentView.getCardImageView(view).matchesCardType(CardType.AMERICAN_EXPRESS));
        // The CVV's first filter is its length limit, raised to 4 for this brand.
        assertEquals(4, ((InputFilter.LengthFilter) PaymentView.getCvvField(view).getFilters()[0]).getMax());
    }

    @Test
    public void pastedAmexNumberIsRegroupedAndCompletes() {
        // setText puts all 15 digits in at once, as a paste would; they still end up grouped
        // 4-6-5, and focus moves on.
        number().setText("378282246310005");
        assertEquals("3782 822463 10005", number().getText().toString());
        assertTrue(PaymentView.getExpirationField(view).hasFocus());
    }

    @Test
    public void zipDoneHidesKeyboardAndBackspaceAtStartGoesToCvv() {
        view.setZipCodeEnabled(true);
        typeNumberAndExpiry("4111111111111111");
        type(PaymentView.getCvvField(view), "123");
        ZipCodeEditText zip = PaymentView.getZipCodeField(view);
        assertTrue(zip.hasFocus());
        // A backspace in the empty zip, sent through its input connection, hands focus back to the
        // CVV.
        zip.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertTrue(PaymentView.getCvvField(view).hasFocus());

        zip.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(zip, 0);
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the zip both closes the keyboard and clears focus.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(zip.hasFocus());
    }

    @Test
    public void tapOnCollapsedNumberSlidesItBack() {
        type(number(), "4111111111111111");
        PaymentView.getOverlayView(view).performClick();
        // 600 ms lets the slide animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, PaymentView.getOverlayView(view).getVisibility());
        assertEquals(View.VISIBLE, number().getVisibility());
        assertTrue(number().hasFocus());
        // 19 is the end of "4111 1111 1111 1111", so the cursor is placed after the last digit.
        assertEquals(19, number().getSelectionStart());
        // The number view slides back to its resting position; half a pixel allows for rounding.
        assertEquals(0f, PaymentView.getCardNumberView(view).getTranslationX(), 0.5f);
    }

    @Test
    public void noListenerOrLockedEntryReportsNothing() {
        // With a null listener, a complete entry reports nothing, and cards stays empty through
        // both halves of this test.
        view.setCardListener(null);
        typeNumberAndExpiry("4111111111111111");
        type(PaymentView.getCvvField(view), "123");

        // Clears the fields so the same number can be typed again.
        view.resetFields();
        view.setCardListener(cards::add);
        typeNumberAndExpiry("4111111111111111");
        // Locking after the expiry means the CVV completes the form while entry is locked.
        view.setEntryLocked(true);
        type(PaymentView.getCvvField(view), "123");
        assertTrue(cards.isEmpty());
        // A tap on the collapsed number is ignored while locked.
        PaymentView.getOverlayView(view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, PaymentView.getOverlayView(view).getVisibility());
    }

    @Test
    public void focusOnNumberResetsLockedForm() {
        type(number(), "4111");
        // Moving focus away first lets the later focus on the number count as a return to it.
        PaymentView.getCvvField(view).requestFocus();
        view.setEntryLocked(true);
        number().requestFocus();
        // Focusing the number in a locked form empties it and unlocks entry.
        assertEquals("", number().getText().toString());
        assertFalse(PaymentView.isEntryLocked(view));
    }
}
