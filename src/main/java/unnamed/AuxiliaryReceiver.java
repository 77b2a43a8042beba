/*
 * Handles a plug-state broadcast through its integer extra "state". On 1 it configures audio,
 * reports that the reader is connecting, and starts a connect unless one is already in progress.
 * On any other value, including a missing extra (which defaults to 0), it reports a disconnection
 * and destroys the readers.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnenor.models.Reader;

    public class AuxiliaryReceiver extends BroadcastReceiver {

        final Reader reader;

        public AuxiliaryReceiver(Reader reader) {
            this.reader = reader;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = intent.getIntExtra("state", 0) == 1;
            if (connected) {
                Logger2.log("Rader: getBroadcastReceiver: onAuxiliaryConnected");
                Reader.invokeConfigureAudio(reader);
                reader.onReaderConnecting();
                if (!Reader.isConnecting(reader)) {
                    Reader.invokeConnect(reader);
                }
            } else {
                Logger2.log("Rader: getBroadcastReceiver: onAuxiliaryDisconnected");
                reader.onReaderDisconnected();
                Reader.invokeDestroyReaders(reader);
            }
        }
    }
