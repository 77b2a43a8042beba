/*
 * EditText for a card number that keeps the digits spaced into groups as the user types.
 * CardNumTextWatcher is registered in both constructors and reaches the private formatter through
 * the static format method. The grouping depends on maxCardLength: 17 gives Amex 4-6-5 groups and
 * 19 gives groups of four. Input goes through a DeleteInterceptInputConnection wrapper, and
 * gaining focus resets the registered CardEntryListener, so setCardEntryListener must be called
 * before the field can take focus.
 */
package com.ralnenor.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import unnamed.CardEntryListener;
import unnamed.CardNumTextWatcher;
import unnamed.CardNumberUtils;
import unnamed.DeleteInterceptInputConnection;
import unnamed.KeyboardUtils;

public class CardNumEditText extends EditText {

    private CardEntryListener cardEntryListener;
    /**
     * Counts characters including spaces: 16 digits plus 3 spaces is 19, and 15 Amex digits plus 2
     * spaces is 17.
     */
    private int maxCardLength = 19;

    /**
     * Field initializers run before the constructor bodies, so textWatcher is already set when
     * registerTextWatcher adds it.
     */
    TextWatcher textWatcher = new CardNumTextWatcher(this);

    public CardNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerTextWatcher();
    }

    public CardNumEditText(Context context) {
        super(context);
        registerTextWatcher();
    }

    private void registerTextWatcher() {
        this.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            cardEntryListener.onReset(false);
        }
    }

    public void setCardEntryListener(CardEntryListener cardEntryListener) {
        this.cardEntryListener = cardEntryListener;
    }

    public static CardEntryListener getListener(CardNumEditText field) {
        return field.cardEntryListener;
    }

    /**
     * CardNumTextWatcher's way in to the private formatter.
     */
    public static boolean format(CardNumEditText field, Editable editable) {
        return field.formatCardNumber(editable);
    }

    public int getMaxCardLength() {
        return maxCardLength;
    }

    /**
     * setFilters replaces any existing filters with just this length limit. The same value also
     * decides which grouping formatCardNumber applies.
     */
    public void setMaxCardLength(int maxCardLength) {
        this.maxCardLength = maxCardLength;
        InputFilter lengthFilter = new InputFilter.LengthFilter(maxCardLength);
        setFilters(new InputFilter[]{lengthFilter});
    }

    private boolean formatCardNumber(Editable editable) {
        String original = editable.toString();

        String numbers = CardNumberUtils.removeSpaces(original);
        String formatted = null;
        // Lengths other than 17 and 19 produce no grouping, so the editable is left unchanged.
        if (maxCardLength == 17) {
            formatted = spaceAmexGroups(numbers);
        } else if (maxCardLength == 19) {
            formatted = spaceEveryFour(numbers);
        }

        if (formatted != null) {
            KeyboardUtils.setFormattedText(editable, formatted);
        }
        return wasSpaceInserted(formatted, original);
    }

    /**
     * True when three conditions hold: the formatted text is exactly one character shorter than
     * the original, the original has more than two characters, and the original's second-to-last
     * character is a space. For example, a 7-character original ending in a space then a digit,
     * formatted to 6 characters, gives true.
     */
    private boolean wasSpaceInserted(String updatedText, String originalText) {
        return updatedText.length() + 1 == originalText.length()
               && originalText.length() > 2
               && originalText.substring(originalText.length() - 2, originalText.length() - 1).equals(" ");
    }

    private String spaceEveryFour(String cardNumber) {
        int length = cardNumber.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= length; i++) {
            builder.append(cardNumber.charAt(i - 1));
            // For example, 4111111111111111 becomes 4111 1111 1111 1111, with spaces after
            // positions 4, 8 and 12. No space is added at the end of the digits, and any digits
            // past 16 run on without a space.
            if (i % 4 == 0 && i < 16 && i != length) {
                builder.append(" ");
            }
        }

        return builder.toString();
    }


    private String spaceAmexGroups(String cardNumber) {
        int length = cardNumber.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= length; i++) {
            builder.append(cardNumber.charAt(i - 1));
            // For example, 378282246310005 becomes 3782 822463 10005, split 4-6-5. No trailing
            // space is added when the digits stop at position 4 or 10.
            if ((i == 4 || i == 10) && i != length) {
                builder.append(" ");
            }
        }

        return builder.toString();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        return new DeleteInterceptInputConnection(this, connection, true);
    }

    /**
     * Strips all whitespace and returns the last four characters, so the text must hold at least
     * four non-space characters.
     */
    public String getLast4Digits() {
        String cardNumber = getText().toString().replaceAll("\\s", "");
        return cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
    }

}
