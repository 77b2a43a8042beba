/*
 * Handles Yes in the back-key confirmation: it clears the shared showing flag, then closes the
 * reader's Bluetooth prompt.
 */
package unnamed;

import android.content.DialogInterface;

class WizardBackYesListener implements DialogInterface.OnClickListener {

    final WizardBackKeyListener parent;
    
    WizardBackYesListener(WizardBackKeyListener list) {
        this.parent = list;
    }        

    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing.set(false);
        parent.reader.closeBluetoothPrompt();
    }        
    
}
