/*
 * Relays numbered reader messages, on the Looper thread this Handler runs on, to the handler
 * object that BluetoothReader.getBluetoothHandler returns for a reader. The reader is held through
 * a weak reference, so once it has been garbage collected every message is dropped without logging
 * or calling anything. Each known what code maps to one handler method, and code 4 also carries a
 * Card in obj.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.ralnenor.models.BluetoothReader;
import com.ralnenor.models.Card;

import java.lang.ref.WeakReference;

public class ReaderMessageHandler extends Handler {

    /**
     * The weak reference keeps this handler from holding the reader in memory by itself.
     */
    private final WeakReference<BluetoothReader> readerRef;

    public ReaderMessageHandler(BluetoothReader bluetoothReader) {
        this.readerRef = new WeakReference<BluetoothReader>(bluetoothReader);
    }

    @Override
    public void handleMessage(Message msg) {
        BluetoothReader bluetoothReader = this.readerRef.get();
        if (bluetoothReader != null) {
            Logger2.debug("handleMessage: " + msg.what + " : " + msg.toString());
            // The known codes are 0, 1, 2, 4 to 8 and 12 to 14; codes such as 3, 9, 10 and 11 fall
            // to the default branch.
            switch(msg.what) {
                case 0:
                    Logger2.debug("Reader calls readerIsConnecting");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerIsConnecting();
                    break;
                case 1:
                    Logger2.debug("Reader calls readerIsAttached");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerIsConnected();
                    break;
                case 2:
                    Logger2.debug("Reader calls readerIsDisconnected");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerIsDisconnected();
                    // A disconnect also clears the static serialNumber to an empty string after
                    // the handler is told.
                    BluetoothReader.serialNumber = "";
                    break;
                case 4:
                    // msg.obj must be a Card or the cast throws ClassCastException; a null obj is
                    // passed on as null.
                    Card card = (Card) msg.obj;
                    Logger2.debug("Reader calls readerCardResponse");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerCardResponse(card);
                    break;
                case 5:
                    Logger2.debug("Reader calls deviceSwipeFailed");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).deviceSwipeFailed();
                    break;
                case 6:
                    Logger2.debug("Reader calls deviceSwipeTimeout");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).deviceSwipeTimeout();
                    break;
                case 7:
                    Logger2.debug("Reader calls deviceNotSupported");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).deviceNotSupported();
                    break;
                case 8:
                    Logger2.debug("Reader calls readerTimeout");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerTimeout();
                    break;
                case 12:
                    Logger2.debug("Reader calls readerConnectionError");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerConnectionError();
                    break;
                case 13:
                    Logger2.debug("Reader calls deviceNotFound");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).deviceNotFound();
                    break;
                case 14:
                    Logger2.debug("Reader calls readerReset");
                    BluetoothReader.getBluetoothHandler(bluetoothReader).readerReset();
                    break;
                // Any unlisted code throws AssertionError out of handleMessage, up to the Looper
                // that is dispatching the message.
                default:
                    Logger2.debug("Reader throws Unknown handler");
                    throw new AssertionError("Unknown handler message received: " + msg.what);
            }
        }

    }
}
