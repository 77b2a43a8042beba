/*
 * Ends zip entry when the keyboard's Done action or an Enter key-down arrives: the field loses
 * focus, the keyboard is hidden and the event is consumed. Any other action returns false, so
 * default handling proceeds. The field's context must be an Activity for the cast to succeed.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ralnenor.views.ZipCodeEditText;

public class ZipCodeEditorActionListener implements TextView.OnEditorActionListener {
    final ZipCodeEditText zipField;

    public ZipCodeEditorActionListener(ZipCodeEditText zipField) {
        this.zipField = zipField;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        } else {
            this.zipField.clearFocus();
            KeyboardUtils.hideKeyboard((Activity)this.zipField.getContext());
            return true;
        }
    }
}
