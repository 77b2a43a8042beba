/*
 * Timer task that reports the device as not supported if the reader is still connecting when it
 * fires, and otherwise does nothing.
 */
package unnamed;

import com.ralnenor.models.Reader;

import java.util.TimerTask;

public class ConnectTimeoutTask extends TimerTask {

    final Reader reader;

    public ConnectTimeoutTask(Reader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (Reader.isConnecting(reader)) {
            reader.onDeviceNotSupported();
        }
    }
}
