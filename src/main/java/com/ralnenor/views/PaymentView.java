package com.ralnenor.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenor.models.Card;

import unnamed.CardSide;
import unnamed.PaymentViewController;

/**
 * A one-line manual card-entry form: brand icon, card number, then (once the number is complete)
 * its last four digits, expiry (MM/YY), CVV and an optional zip code. Each card typed goes to the
 * CardKeyedListener. The child fields report to a PaymentViewController, which reaches the views
 * through the static accessors below.
 */
public class PaymentView extends LinearLayout {

    /**
     * Built before initViews runs, so it exists when the fields are given it as their listener.
     */
    private final PaymentViewController controller = new PaymentViewController(this);
    private CardIcon cardImageView;
    private CardNumberView cardNumberView;
    private TextView overlayView;
    private InterceptEditText expirationField;
    private CvvEditText cvvField;
    private ZipCodeEditText zipCodeField;
    private CardKeyedListener cardListener;
    private boolean entryLocked;
    private boolean zipCodeEnabled;

    public PaymentView(Context context) {
        super(context);
        initViews();
    }

    public PaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;

        cardImageView = new CardIcon(context, null);
        // 40 by 26 dp, e.g. 80 by 52 pixels at density 2.
        addView(cardImageView, new LayoutParams((int) (40 * density), (int) (26 * density)));

        // The number and the row of the other fields share one frame; only one of them shows.
        FrameLayout entryFrame = new FrameLayout(context);
        // Width 0 with weight 1: the frame takes all the width the icon leaves.
        addView(entryFrame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cardNumberView = new CardNumberView(context, this);
        cardNumberView.getCardField().setCardEntryListener(controller);
        entryFrame.addView(cardNumberView);

        LinearLayout detailsRow = new LinearLayout(context);
        detailsRow.setGravity(Gravity.CENTER_VERTICAL);
        // Added after the number view, so it draws on top of it in the frame.
        entryFrame.addView(detailsRow);
        overlayView = new TextView(context);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onCardFieldTapped();
            }
        });
        detailsRow.addView(overlayView);

        expirationField = new InterceptEditText(context);
        expirationField.setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
        expirationField.setHint("MM/YY");
        expirationField.addTextChangedListener(new ExpiryWatcher());
        cvvField = new CvvEditText(context, controller);
        zipCodeField = new ZipCodeEditText(context);
        zipCodeField.setHint("ZIP");
        // Set here, before resetFields puts text in the zip field, as ZipCodeEditText requires.
        zipCodeField.setCardEntryListener(controller);
        View[] fields = {expirationField, cvvField, zipCodeField};
        for (View field : fields) {
            // Equal weights split the row evenly; a GONE field gives its share to the visible
            // ones.
            detailsRow.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Starts the form with only the number field showing.
        resetFields();
    }

    public void setCardListener(CardKeyedListener cardListener) {
        this.cardListener = cardListener;
    }

    /**
     * Takes effect when the number next completes and the other fields show.
     */
    public void setZipCodeEnabled(boolean zipCodeEnabled) {
        this.zipCodeEnabled = zipCodeEnabled;
    }

    /**
     * A locked form neither follows the number typed nor reports a card until it is reset; a
     * focus on the number field resets it.
     */
    public void setEntryLocked(boolean entryLocked) {
        this.entryLocked = entryLocked;
    }

    /**
     * Empties every field and unlocks entry: the form starts again at the card number.
     */
    public void resetFields() {
        entryLocked = false;
        cardNumberView.setTranslationX(0);
        // Clears the collapsed flag so that the number can collapse again.
        cardNumberView.onSlideInFinished();
        cardNumberView.getCardField().setVisibility(VISIBLE);
        cardNumberView.getCardField().setAlpha(1f);
        cardNumberView.getCardField().setText("");
        // refreshNumberDisplay collapses the number once its length equals this.
        cardNumberView.getCardField().setMaxCardLength(19);
        cvvField.setCVVMaxLength(3);
        cardImageView.setCardSide(CardSide.FRONT);
        expirationField.setText("");
        cvvField.setText("");
        zipCodeField.setText("");
        // The zip hides too; showDetails decides again whether it shows.
        setVisibility(GONE, overlayView, expirationField, cvvField, zipCodeField);
    }

    /**
     * Called by the number view when it collapses: shows the last four digits, the expiry, the
     * CVV and the zip if enabled, and moves on to the expiry.
     */
    void showDetails() {
        overlayView.setText(cardNumberView.getCardField().getLast4Digits());
        overlayView.setAlpha(1f);
        setVisibility(VISIBLE, overlayView, expirationField, cvvField);
        // zipCodeEnabled is read only here, so a change takes effect at the next collapse.
        zipCodeField.setVisibility(zipCodeEnabled ? VISIBLE : GONE);
        expirationField.requestFocus();
    }

    /**
     * A tap on the collapsed number opens it again; the other fields give way to it.
     */
    private void handleCardFieldTap() {
        if (cardNumberView.isCollapsed()) {
            // The overlay stays; only the three inputs hide.
            setVisibility(GONE, expirationField, cvvField, zipCodeField);
            controller.onShowFront();
        }
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The month and year typed as MM/YY; null while not typed in full.
     */
    private static Integer expiryPart(String expiry, int start) {
        // E.g. "04/27" gives 4 at start 0 and 27 at start 3; "04/2" gives 4 and null. The watcher
        // keeps digits at these places, so each part parses.
        return expiry.length() >= start + 2 ? Integer.valueOf(expiry.substring(start, start + 2)) : null;
    }

    /**
     * Keeps the expiry as MM/YY with at most four digits, and moves on to the CVV once it is full.
     */
    private class ExpiryWatcher implements TextWatcher {
        public void afterTextChanged(Editable editable) {
            // Any non-digit, a typed slash too, is dropped and the slash put back after two
            // digits: "1225" becomes "12/25".
            String digits = editable.toString().replaceAll("[^0-9]", "");
            // Digits past four are cut, so a fifth typed digit is removed.
            if (digits.length() > 4) {
                digits = digits.substring(0, 4);
            }
            String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
            // replace runs this watcher again with the formatted text; that pass finds nothing to
            // change, which ends the recursion.
            if (!formatted.equals(editable.toString())) {
                editable.replace(0, editable.length(), formatted);
            } else if (formatted.length() == 5) {
                controller.onShowBack();
            }
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }

    public static boolean isEntryLocked(PaymentView view) {
        return view.entryLocked;
    }

    public static void handleCardFieldTap(PaymentView view) {
        view.handleCardFieldTap();
    }

    public static CardNumberView getCardNumberView(PaymentView view) {
        return view.cardNumberView;
    }

    public static CardIcon getCardImageView(PaymentView view) {
        return view.cardImageView;
    }

    public static CvvEditText getCvvField(PaymentView view) {
        return view.cvvField;
    }

    public static View getOverlayView(PaymentView view) {
        return view.overlayView;
    }

    public static boolean isZipCodeEnabled(PaymentView view) {
        return view.zipCodeEnabled;
    }

    public static CardKeyedListener getCardListener(PaymentView view) {
        return view.cardListener;
    }

    /**
     * Fields are read as shown: the number may hold spaces, the zip may be empty, and month or
     * year are null until typed in full.
     */
    public static Card getKeyedCard(PaymentView view) {
        String expiry = view.expirationField.getText().toString();
        return new Card(view.cardNumberView.getCardField().getText().toString(), expiryPart(expiry, 0),
                expiryPart(expiry, 3), view.cvvField.getText().toString(), view.zipCodeField.getText().toString());
    }

    public static InterceptEditText getExpirationField(PaymentView view) {
        return view.expirationField;
    }

    public static ZipCodeEditText getZipCodeField(PaymentView view) {
        return view.zipCodeField;
    }
}
