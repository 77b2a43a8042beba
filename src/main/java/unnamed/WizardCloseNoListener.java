/*
 * Handles No in the Close confirmation opened by the Next button: it clears the shared showing
 * flag, and the wizard stays open.
 */
package unnamed;

import android.content.DialogInterface;

class WizardCloseNoListener implements DialogInterface.OnClickListener {
    
    final WizardNextClickListener parent;
    
    WizardCloseNoListener(WizardNextClickListener list) {
        this.parent = list;
    }            
    
    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing.set(false);
    }            
    
}
