package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Listener of WisePadController. Every call comes on the main thread. The names do not tell the
 * meaning; each method's comment does.
 */
public interface DeviceListener {
    /** Bluetooth link is up with this reader. */
    void onBluetoothDevice(BluetoothDevice device);

    /** The reader waits for a card presented this way. */
    void onCardInfo(CardEntryMode mode);

    /** The audio reader was not found. */
    void onClose();

    /** Encrypt data result: ksn and encData. */
    void onConfig(boolean success, Hashtable data);

    /** The reader asks for the amount (answer with setAmount). */
    void onConnected();

    /** Magnetic-stripe card number. */
    void onDataError(CardReadResult result, String cardNumber);

    /** Check card result, with the decoded card data if any. */
    void onDataResult(CardReadResult result, Hashtable data);

    /** The reader asks whether the server can be reached (answer with sendServerConnectivity). */
    void onDisconnected();

    /** EMV transaction result. */
    void onEmvResult(EmvResult3 result);

    /** Disable input amount result. */
    void onEnabledChanged(boolean success);

    /** Reversal data (TLV). */
    void onError(String tlv);

    /** An error. */
    void onFailure(ErrorCode2 error, String message);

    /** Print data end. */
    void onFinish();

    /** Amount confirm result. */
    void onFlag(boolean confirmed);

    /** Online process request (TLV); answer with sendOnlineProcessResult. */
    void onInfo(String tlv);

    /** PIN entry request. */
    void onInputSource(PinInputMode source);

    /** Battery low. */
    void onKeyEvent(BatteryLevel level);

    /** Application list; answer with selectApplication. */
    void onList(ArrayList applications);

    /** Verify ID request (TLV); answer with sendVerifyIdResult. */
    void onLog(String tlv);

    /** Batch data (TLV). */
    void onMessage(String tlv);

    /** EMV card data (TLV). */
    void onNotify(boolean success, String tlv);

    /** Device info. */
    void onParams(Hashtable info);

    /** Phone number entry result. */
    void onPinEntryEnd(PinEntryResult2 result, String number);

    /** PIN entry result with epb and ksn. */
    void onPinResult(PinResult result, Hashtable data);

    /** Enable input amount result. */
    void onPowerChanged(boolean success);

    /** Print result. */
    void onPrinterStatus(PrintResult result);

    /** Print data request. */
    void onProgress(int index, boolean reprint);

    /** The reader asks for the terminal time (answer with sendTerminalTime). */
    void onReady();

    /** Print data cancelled. */
    void onReset();

    /** Amount entered on the reader. */
    void onResponseData(Hashtable amount);

    /** EMV card balance (TLV). */
    void onSignal(boolean success, String tlv);

    /** The reader asks to clear the display. */
    void onStart();

    /** The reader asks to show this text. */
    void onStateChanged(DisplayMessage text);

    /** Cancel check card result. */
    void onStatusChanged(boolean success);

    /** The reader asks for the final confirm (answer with sendFinalConfirmResult). */
    void onStop();

    /** Read terminal setting result. */
    void onTagWriteError(TagResult result, String value);

    /** Update terminal setting result. */
    void onTagWriteResult(TagResult result);

    /** Masked EMV card number. */
    void onWarning(String maskedPan);
}
