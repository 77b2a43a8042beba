/*
 * On each timer tick, advances the reader's Bluetooth setup step if it has not changed since the
 * previous tick. Example: if step 3 is recorded and the next tick still sees 3, the step advances;
 * if it sees 4, then 4 is recorded instead.
 */
package unnamed;

import com.ralnenor.models.BluetoothReader;

import java.util.TimerTask;

public class ReaderLinkTimeoutTask extends TimerTask {
    int lastValue = 0;
    final BluetoothReader reader;
    
    public ReaderLinkTimeoutTask(BluetoothReader reader) {
        super();
        this.reader = reader;
    }
    
    @Override
    public void run() {
        if (lastValue == BluetoothReader.getBtSettingsStep(reader)) {
            BluetoothReader.advanceSetupStepOf(reader);
        } else {
            lastValue = BluetoothReader.getBtSettingsStep(reader);
        }
    }
    
}
