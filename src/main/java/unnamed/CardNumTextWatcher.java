package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralnenor.views.CardNumEditText;

/**
 * Regroups the card number after each edit, then tells the field's listener that the text changed.
 */
public class CardNumTextWatcher implements TextWatcher {
    final CardNumEditText cardField;
    /**
     * Set while the formatted text is written back, so that write does not format again.
     */
    boolean formatting;

    public CardNumTextWatcher(CardNumEditText cardField) {
        this.cardField = cardField;
    }

    public void afterTextChanged(Editable editable) {
        if (formatting) {
            return;
        }
        // Read before formatting so that a limit changed by the listener can be noticed below.
        int maxCardLength = cardField.getMaxCardLength();
        // Set before format writes into the editable. That write calls afterTextChanged again, and
        // the call returns at once.
        formatting = true;
        try {
            CardNumEditText.format(cardField, editable);
        } finally {
            // Cleared in finally, so an exception from format does not leave later edits ignored.
            formatting = false;
        }
        // A field used on its own has no listener.
        CardEntryListener listener = CardNumEditText.getListener(cardField);
        if (listener != null) {
            listener.onCardTextChanged();
        }
        // The listener sets the limit for the detected type (17 for American Express); a number
        // that arrived whole was grouped for the old limit, so it is grouped again for the new one.
        if (cardField.getMaxCardLength() != maxCardLength) {
            // A pass recurses only when the limit changed, so the recursion ends once the listener
            // leaves the limit as it found it.
            afterTextChanged(editable);
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
