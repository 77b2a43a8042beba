/*
 * Watches the zip field's text. When it reaches exactly 10 characters, the keyboard is hidden and
 * focus cleared. Every change, at any length, is then forwarded to the listener's
 * onZipTextChanged. The before-change and on-change callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.ralnenor.views.ZipCodeEditText;

public class ZipCodeTextWatcher implements TextWatcher {
    final ZipCodeEditText zipField;
    int lastLength;

    public ZipCodeTextWatcher(ZipCodeEditText zipField) {
        this.zipField = zipField;
        this.lastLength = 0;
    }

    public void afterTextChanged(Editable editable) {
        if (editable.length() == 10) {
            KeyboardUtils.hideKeyboard((Activity)this.zipField.getContext());
            this.zipField.clearFocus();
        }

        ZipCodeEditText.getListener(this.zipField).onZipTextChanged();
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
