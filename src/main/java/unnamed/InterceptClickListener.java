package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralnenor.views.InterceptEditText;

/**
 * Does what a touch would have done on a plain field, except placing the cursor: focuses the
 * field, puts the cursor at the end and opens the keyboard.
 */
public class InterceptClickListener implements View.OnClickListener {
    final InterceptEditText field;

    public InterceptClickListener(InterceptEditText field) {
        this.field = field;
    }

    public void onClick(View view) {
        field.requestFocus();
        // The cursor goes to the end, not where the touch landed.
        field.setSelection(field.length());
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput needs a focused field to open the
        // keyboard.
        imm.showSoftInput(field, 0);
    }
}
