package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps the text of promptForInput to the 7-bit ASCII the reader takes: other characters are
 * removed as they are typed, with a notice.
 */
class InputTextWatcher implements TextWatcher {
    final IdTechBluetoothReader reader;
    final EditText input;
    final Context context;

    InputTextWatcher(IdTechBluetoothReader reader, EditText input, Context context) {
        this.reader = reader;
        this.input = input;
        this.context = context;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        for (int i = 0; i < s.length(); i++) {
            // A char above 127 is outside 7-bit ASCII; each half of a surrogate pair is such a
            // char and is removed in turn.
            if (s.charAt(i) > 127) {
                Toast.makeText(context, "Only ASCII characters can be sent.", Toast.LENGTH_SHORT).show();
                // The change calls this watcher again for the rest of the text.
                s.delete(i, i + 1);
                // Stops here because the delete has already run this watcher again over the rest.
                return;
            }
        }
    }
}
