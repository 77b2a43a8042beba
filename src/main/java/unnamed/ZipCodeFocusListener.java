/*
 * Whenever the zip field gains focus, this forwards the event to the field's listener through
 * onZipCodeEntry. Losing focus does nothing.
 */
package unnamed;

import android.view.View;

import com.ralnenor.views.ZipCodeEditText;

public class ZipCodeFocusListener implements View.OnFocusChangeListener {
    final ZipCodeEditText zipField;

    public ZipCodeFocusListener(ZipCodeEditText zipField) {
        this.zipField = zipField;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ZipCodeEditText.getListener(this.zipField).onZipCodeEntry();
        }

    }
}
