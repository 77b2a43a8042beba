/*
 * Runs when the prompt's OK button is pressed: it reads the field's current text once and routes
 * it, by the input type fixed at construction, to at most one reader call, so each listener
 * instance serves one kind of prompt.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Sends the text typed in IdTechBluetoothReader.promptForInput, by its input type: 0 cardholder
 * name, 1 masked name, 2 track data and 3 clear track data (the track is asked next), any other
 * type one character (START_CHARACTER, END_CHARACTER).
 */
class InputOkListener implements DialogInterface.OnClickListener {
    static final int START_CHARACTER = 4;
    static final int END_CHARACTER = 5;

    final IdTechBluetoothReader reader;
    final EditText input;
    final int inputType;
    final Context context;

    InputOkListener(IdTechBluetoothReader reader, EditText input, int inputType, Context context) {
        this.reader = reader;
        this.input = input;
        this.inputType = inputType;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        switch (inputType) {
            case 0:
                reader.sendCardholderName(text);
                break;
            case 1:
                reader.sendMaskedName(text);
                break;
            case 2:
                // Types 2 and 3 both pass the text on to the track dialog, each with its own three
                // values and its type.
                reader.showTrackDialog(context, text, new int[]{52, 53, 54}, inputType);
                break;
            case 3:
                reader.showTrackDialog(context, text, new int[]{55, 56, 57}, inputType);
                break;
            default:
                // Empty text sends nothing, since charAt(0) would throw on an empty string.
                if (text.isEmpty()) {
                    break;
                }
                if (inputType == END_CHARACTER) {
                    // Only the first typed character is used: typing "xy" sets 'x'.
                    reader.setTerminator(text.charAt(0));
                } else {
                    reader.sendCharacter(text.charAt(0));
                }
        }
    }
}
