package unnamed;

import com.ralnenor.models.Reader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot check: the timer is always cancelled, and if the walker is not connected the reader
 * gets a device timeout.
 */
public class WalkerCheckTask extends TimerTask {

    final Timer timer;
    final Reader reader;

    public WalkerCheckTask(Reader reader, Timer timer) {
        this.reader = reader;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (Reader.getWalkerReader() != null && Reader.getWalkerReader().isConnected()) {
            Logger2.info("Reader: tryWalkerReader: checking walker...");
            Reader.getWalkerReader().checkReader();
            timer.cancel();
        } else {

            Logger2.info("Reader: tryWalkerReader: walker not connected...");
            timer.cancel();
            reader.onDeviceTimeout();
        }
    }
}
