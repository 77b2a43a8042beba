/*
 * Handles Yes in the Close confirmation opened by the Next button: it clears the shared showing
 * flag and closes the reader's Bluetooth prompt.
 */
package unnamed;

import android.content.DialogInterface;

class WizardCloseYesListener implements DialogInterface.OnClickListener {

    final WizardNextClickListener parent;
    
    WizardCloseYesListener(WizardNextClickListener list) {
        this.parent = list;
    }        

    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing.set(false);
        parent.reader.closeBluetoothPrompt();
    }        
    
}
