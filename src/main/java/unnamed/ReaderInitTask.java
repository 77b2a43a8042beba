/*
 * Runnable that starts a connect on the given Reader when it runs.
 */
package unnamed;

import com.ralnenor.models.Reader;

public class ReaderInitTask implements Runnable {

    final Reader reader;

    public ReaderInitTask(Reader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        Reader.invokeConnect(reader);
    }
}
