package com.ralnenor.views;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.widget.FrameLayout;

/**
 * Holds the card-number field. Once the number fills the field it collapses: it is shifted left
 * by its left offset, hidden, and the form shows the rest of the card's fields.
 */
public class CardNumberView extends FrameLayout {

    private final PaymentView paymentView;
    private final CardNumEditText cardField;
    private boolean collapsed;

    CardNumberView(Context context, PaymentView paymentView) {
        super(context);
        this.paymentView = paymentView;
        cardField = new CardNumEditText(context);
        cardField.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        cardField.setHint("1234 5678 9012 3456");
        addView(cardField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CardNumEditText getCardField() {
        return cardField;
    }

    public void refreshNumberDisplay() {
        // The collapsed flag makes this run once per entry until onSlideInFinished clears it.
        if (!collapsed && cardField.length() == cardField.getMaxCardLength()) {
            collapsed = true;
            setTranslationX(-getLeftOffset());
            paymentView.showDetails();
            // Hidden so that only the details row shows in the shared frame.
            cardField.setVisibility(INVISIBLE);
        }
    }

    /**
     * The width of the number up to its last group, so that shifted left by this much only the
     * last group would remain in view.
     */
    public float getLeftOffset() {
        String number = cardField.getText().toString();
        // Measures up to and including the last space, e.g. "4111 1111 1111 1111" measures "4111
        // 1111 1111 "; with no space only the left padding counts.
        return cardField.getPaddingLeft() + cardField.getPaint().measureText(number, 0, number.lastIndexOf(' ') + 1);
    }

    /**
     * Lets refreshNumberDisplay collapse the field again.
     */
    public void onSlideInFinished() {
        collapsed = false;
    }

    boolean isCollapsed() {
        return collapsed;
    }
}
