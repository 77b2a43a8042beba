/*
 * Handler that turns numbered messages into calls on the Reader's device handler or auto-config
 * handler. It holds the Reader weakly, so a queued message cannot keep it alive, and messages that
 * arrive after the Reader is collected are dropped. Codes 1 and 7 finish a connect attempt by
 * clearing the connecting flag; code 8 clears it too but reports the timeout as a card response.
 * Codes 4 to 8 report swipe and device outcomes, and codes 9 to 11 report auto-configuration
 * progress. Codes 1, 7, 10 and 11 also call onFetchComplete on a ProfileResource built for the
 * Reader's context. Any code outside 0 to 12 throws.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Reader;

import java.lang.ref.WeakReference;

public class ReaderHandler extends Handler {

    private final WeakReference<Reader> readerRef;

    public ReaderHandler(Reader reader) {
        readerRef = new WeakReference<>(reader);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger2.log("Reader: ReaderHandler: handleMessage("+msg.toString()+")");
        Reader reader = readerRef.get();
        if (reader == null) {
            return;
        }

        // Built for every message, although only codes 1, 7, 10 and 11 use it.
        ProfileResource profileResource = new ProfileResource(Reader.getContext(reader));

        // While the device handler is null, every message, including the auto-config codes, is
        // only logged.
        if (Reader.getDeviceHandler(reader) == null) {
            Logger2.log("Reader: ReaderHandler: cardFlightDeviceHandler = null");
        } else {
            Logger2.log("Reader: ReaderHandler: handleMessage: "+msg.what+" : "+msg.toString());

            switch (msg.what) {
                case 0: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: readerIsConnecting");
                    Reader.getDeviceHandler(reader).readerIsAttached();
                    break;
                }
                case 1: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: readerConnected");
                    profileResource.onFetchComplete();
                    // Clearing the flag here lets ConnectTimeoutTask and AuxiliaryReceiver see
                    // that the connect attempt is over.
                    Reader.setConnecting(reader, false);
                    Reader.getDeviceHandler(reader).readerIsConnected(true, null);
                    break;
                }
                case 2: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: readerIsDisconnected");
                    Reader.getDeviceHandler(reader).readerIsDisconnected();
                    break;
                }
                case 3: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: deviceBeginSwipe");
                    // Code 3 only logs.
                    Logger2.log("Reader: ReaderHandler: handleMessage: deviceBeginSwipe: rambler not first swipe");
                    break;
                }
                case 4: {
                    // obj must hold a Card for code 4, or the cast throws.
                    Card card = (Card) msg.obj;
                    Logger2.log("Reader: ReaderHandler: handleMessage: readerCardResponse");
                    Reader.getDeviceHandler(reader).readerCardResponse(card, null);
                    break;
                }
                case 5: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: deviceSwipeFailed");
                    // Failures are delivered through readerCardResponse with a null card and an
                    // error.
                    CardFlightError cardFlightError = CardFlightError.SWIPE_ERROR;
                    Logger2.log(cardFlightError.getMessage());
                    Reader.getDeviceHandler(reader).readerCardResponse(null, cardFlightError);
                    break;
                }
                case 6: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: deviceSwipeTimeout");
                    CardFlightError cardFlightError = CardFlightError.SWIPE_TIMEOUT;
                    Logger2.log(cardFlightError.getMessage());
                    Reader.getDeviceHandler(reader).readerCardResponse(null, cardFlightError);
                    break;
                }
                case 7: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: deviceNotSupported");
                    // The failed connect is counted before the handler is told.
                    Reader.incrementConnectAttempts(reader);
                    CardFlightError cardFlightError = CardFlightError.DEVICE_NOT_SUPPORTED;
                    Logger2.log(cardFlightError.getMessage());
                    profileResource.onFetchComplete();
                    Reader.setConnecting(reader, false);
                    Reader.getDeviceHandler(reader).readerIsConnected(false, cardFlightError);
                    break;
                }
                case 8: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: deviceTimeout");
                    CardFlightError cardFlightError = CardFlightError.DEVICE_TIMEOUT;
                    Logger2.log(cardFlightError.getMessage());
                    Reader.getDeviceHandler(reader).readerCardResponse(null, cardFlightError);
                    // The flag is cleared only after the callback, so the handler still sees the
                    // reader as connecting during it.
                    Reader.setConnecting(reader, false);
                    break;
                }
                case 9: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: autoConfigUpdate");
                    // obj must carry an Integer progress value for code 9.
                    Integer progress = (Integer) msg.obj;
                    Reader.getAutoConfigHandler(reader).autoConfigProgressUpdate(progress);
                    break;
                }
                case 10: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: autoConfigFinished");
                    Reader.getAutoConfigHandler(reader).autoConfigFinished();
                    profileResource.onFetchComplete();
                    break;
                }
                case 11: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: autoConfigFailed");
                    Reader.getAutoConfigHandler(reader).autoConfigFailed();
                    profileResource.onFetchComplete();
                    break;
                }
                case 12: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: readerPoweringUp");
                    break;
                }
                default: {
                    Logger2.log("Reader: ReaderHandler: handleMessage: Unknown handler");
                    // The AssertionError propagates out of handleMessage on the handler's thread.
                    throw new AssertionError("Unknown handler message received: " + msg.what);
                }
            }
        }
    }
}
