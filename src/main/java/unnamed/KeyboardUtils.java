package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard, resource and view helpers shared by the card-entry views and the reader wizards.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Resources ship by name in the app's package; 0 when there is no such resource.
     */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes the name first, then the type; an unknown name or wrong type gives
        // 0, not an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Uses the window's own token rather than the focused view, so it still works after focus has
     * been cleared.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Puts the view back at its full width before a flip starts.
     */
    public static void resetScale(View view) {
        // Only the X scale is reset; a Y scale set elsewhere stays.
        view.setScaleX(1f);
    }

    /**
     * The same operation as resetScale under another name.
     */
    public static void restoreScale(View view) {
        resetScale(view);
    }

    /**
     * Replaces the whole text only when it differs, so a watcher that calls this does not loop.
     */
    public static void setFormattedText(Editable editable, String formatted) {
        if (!editable.toString().equals(formatted)) {
            editable.replace(0, editable.length(), formatted);
        }
    }
}
