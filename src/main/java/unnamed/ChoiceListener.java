/*
 * Handles a click in a single-choice dialog. The tapped index picks a value from the array given
 * at construction, and commandType decides which IdTechBluetoothReader method receives it.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Sends the setting picked in a menu of IdTechBluetoothReader. In the terminator menus the third
 * item, "Others", asks for the character instead.
 */
class ChoiceListener implements DialogInterface.OnClickListener {
    final IdTechBluetoothReader reader;
    final int commandType;
    final int[] values;

    ChoiceListener(IdTechBluetoothReader reader, int commandType, int[] values) {
        this.reader = reader;
        this.commandType = commandType;
        this.values = values;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which indexes values directly, so values needs an entry for every item the dialog shows.
        // A commandType not listed here only dismisses the dialog.
        switch (commandType) {
            case 2:
                reader.setTrackRequirement(values[which]);
                break;
            case 3:
                if (which == 2) {
                    reader.promptForInput(InputOkListener.START_CHARACTER);
                } else {
                    // The int is narrowed to a char, so for example a value of 37 sends '%'.
                    reader.sendCharacter((char) values[which]);
                }
                break;
            case 6:
                reader.setDecodeMode(values[which]);
                break;
            case 7:
                if (which == 2) {
                    reader.promptForInput(InputOkListener.END_CHARACTER);
                } else {
                    reader.setTerminator(values[which]);
                }
                break;
            case 8:
                reader.setKeyType(values[which]);
                break;
            case 10:
                reader.setEncryptionType(values[which]);
                break;
        }
        // Runs for every commandType, including the branches that open an input prompt.
        dialog.dismiss();
    }
}
