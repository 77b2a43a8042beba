/*
 * Handles No in the back-key confirmation: it clears the shared showing flag so a later back press
 * can ask again, and the wizard stays open.
 */
package unnamed;

import android.content.DialogInterface;

class WizardBackNoListener implements DialogInterface.OnClickListener {
    
    final WizardBackKeyListener parent;
    
    WizardBackNoListener(WizardBackKeyListener list) {
        this.parent = list;
    }            
    
    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing.set(false);
    }            
    
}
