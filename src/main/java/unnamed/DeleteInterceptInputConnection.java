package unnamed;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.ralnenor.views.CardNumEditText;

/**
 * Wraps the keyboard's input connection of the card-number field so a backspace just after a
 * group space removes the digit before it; the formatter would put a lone deleted space back.
 */
public class DeleteInterceptInputConnection extends InputConnectionWrapper {
    final CardNumEditText cardField;

    public DeleteInterceptInputConnection(CardNumEditText cardField, InputConnection target, boolean mutable) {
        super(target, mutable);
        this.cardField = cardField;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        int start = cardField.getSelectionStart();
        // Only a single backspace with no selection and a space right before the cursor is
        // widened. start > 1 keeps a digit before that space. Example: "4242 |" deletes "2 " and
        // leaves "424|".
        if (beforeLength == 1 && afterLength == 0 && start > 1 && start == cardField.getSelectionEnd()
                && cardField.getText().charAt(start - 1) == ' ') {
            return super.deleteSurroundingText(2, 0);
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
