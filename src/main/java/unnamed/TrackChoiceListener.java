package unnamed;

import android.content.DialogInterface;

/**
 * Sends the typed track text to the track picked: as track data for input type 2, as clear track
 * data for input type 3.
 */
class TrackChoiceListener implements DialogInterface.OnClickListener {
    final IdTechBluetoothReader reader;
    final int commandType;
    final int[] values;
    final String text;

    TrackChoiceListener(IdTechBluetoothReader reader, int commandType, int[] values, String text) {
        this.reader = reader;
        this.commandType = commandType;
        this.values = values;
        this.text = text;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any command type other than 2 takes the clear track path.
        if (commandType == 2) {
            // which is the list position tapped, so values needs one entry per choice shown.
            reader.sendTrackData(values[which], text);
        } else {
            reader.sendClearTrackData(values[which], text);
        }
        dialog.dismiss();
    }
}
