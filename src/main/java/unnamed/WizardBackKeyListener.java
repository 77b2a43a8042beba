/*
 * Intercepts the back key in the linking wizard dialog and asks for confirmation before closing.
 * It shares an AtomicBoolean with the Next button listener; while the flag is set, back presses do
 * not open another dialog. The No and Yes listeners clear the flag, and Yes also closes the
 * reader's Bluetooth prompt.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralnenor.models.BluetoothReader;

import java.util.concurrent.atomic.AtomicBoolean;

public class WizardBackKeyListener implements DialogInterface.OnKeyListener {

    final BluetoothReader reader;
    final AtomicBoolean dialogShowing;
    
    public WizardBackKeyListener(BluetoothReader reader, AtomicBoolean dialogShowing) {
        this.reader = reader;
        this.dialogShowing = dialogShowing;
    }

    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // you may only do the nag if you are not already showing the nag.
            if (!dialogShowing.get()) {
                // Ask the user to confirm closing the wizard before linking is done.
                AlertDialog dialog = new AlertDialog.Builder(BluetoothReader.getContextOf(reader)).setTitle("Bluetooth Linking Wizard").setMessage("Linking has not completed. Do you wish to close the wizard?").setNegativeButton("No", new WizardBackNoListener(this)).setPositiveButton("Yes", new WizardBackYesListener(this)).create();
                // Not cancelable, so the dialog ends only through No or Yes, and both clear the
                // flag.
                dialog.setCancelable(false);
                dialog.show();
                dialogShowing.set(true);
                // Returning true consumes the back key, so the wizard stays open until the user
                // answers.
                return true;
            } else {
                // False leaves the key to default handling.
                return false;
            }
        } else {
            return false;
        }
    }
    
}
