/*
 * Wraps the zip field's input connection so that backspace with the cursor at the start calls the
 * field listener's onCvvBack instead of deleting. The key event is consumed and reported as not
 * handled.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.ralnenor.views.ZipCodeEditText;

public class ZipCodeInputConnection extends InputConnectionWrapper {
    final ZipCodeEditText zipField;

    public ZipCodeInputConnection(ZipCodeEditText zipField, InputConnection target, boolean mutable) {
        super(target, mutable);
        this.zipField = zipField;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Backspace at the start of the field moves focus back instead of deleting
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && this.zipField.getSelectionStart() == 0) {
            ZipCodeEditText.getListener(this.zipField).onCvvBack();
            return false;
        } else {
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // A one-character deleteSurroundingText(1, 0) is turned into a DEL down and up pair, so it
        // passes the start-of-field check in sendKeyEvent. At the start, the down event returns
        // false, the up event is never sent, and false is returned.
        return beforeLength == 1 && afterLength == 0?this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)):super.deleteSurroundingText(beforeLength, afterLength);
    }
}
