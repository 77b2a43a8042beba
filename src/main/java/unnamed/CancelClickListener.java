package unnamed;

import android.content.DialogInterface;

/**
 * Dismisses an input or menu dialog without sending anything to the reader.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final IdTechBluetoothReader reader;

    CancelClickListener(IdTechBluetoothReader reader) {
        this.reader = reader;
    }

    /**
     * cancel also fires any cancel listener set on the dialog; the reader field is not used.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
