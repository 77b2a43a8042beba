/*
 * Drives the linking wizard's Next button. While the pager state reports more pages, a click moves
 * the ViewPager to the new current page. On the last page, the button acts as Close and opens a
 * confirmation dialog that cannot be cancelled, setting the flag it shares with the back-key
 * listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnenor.models.BluetoothReader;

import java.util.concurrent.atomic.AtomicBoolean;

public class WizardNextClickListener implements View.OnClickListener {

    final BluetoothReader reader;
    final ReaderPagerAdapter wizardState;
    final ViewPager pager;
    final AtomicBoolean dialogShowing;

    public WizardNextClickListener(BluetoothReader reader, ReaderPagerAdapter wizardState, ViewPager pager, AtomicBoolean dialogShowing) {
        this.reader = reader;
        this.wizardState = wizardState;
        this.pager = pager;
        this.dialogShowing = dialogShowing;
    }

    public void onClick(View view) {
        if (wizardState.advancePage()) {
            // there are more pages, continue.
            pager.setCurrentItem(wizardState.currentPage);
        } else {
            // Ask the user to confirm closing the wizard before linking is done.
            AlertDialog dialog = new AlertDialog.Builder(BluetoothReader.getContextOf(reader)).setTitle("Bluetooth Linking Wizard").setMessage("Linking has not completed. Do you wish to close the wizard?").setNegativeButton("No", new WizardCloseNoListener(this)).setPositiveButton("Yes", new WizardCloseYesListener(this)).create();
            // Without cancel, the dialog closes only through No or Yes, and each of those clears
            // the shared flag.
            dialog.setCancelable(false);
            dialog.show();
            // Setting this flag makes back presses pass through while this dialog is showing.
            dialogShowing.set(true);
        }
    }
    
}
