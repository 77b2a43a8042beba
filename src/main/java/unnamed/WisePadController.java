/*
 * Drives a payment card reader over Bluetooth v2, Bluetooth LE, serial or audio links: public
 * methods validate their arguments, encode them as CommandFrame payloads and send them through
 * sendFrame, while status frames come back through onFrameReceived and device events through the
 * on* methods. Nearly all state is static and shared by the single instance that getInstance
 * returns: the connection type, the staged amount, the chunked send buffer, and flags that pair a
 * request with its reply. When useSessionHandler is set, the command methods hand their work to
 * sessionHandler, re-keying the parameters where needed, instead of framing it here. Every event
 * is logged and posted as a task on a main-looper Handler, so it is handled on the Android main
 * thread. A connect method must move connectionState away from NONE before commands can go out;
 * until then sendFrame only reports COMM_LINK_UNINITIALIZED.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class WisePadController
{
    protected static final byte[] MAGIC_BYTES = { (byte)0xCC, (byte)0x6D, (byte)0x61, (byte)0x1D };
    protected static byte[] VENDOR_TAG_BYTES =  { 0x43,      0x42,       0x2F,        0x4E,      0x6F,      0x50,      0x61 };
    //                                            'C'         'B'         '/'          'N'        'o'        'P'        'a'

    private static final byte C_SET_AMOUNT = 4;
    /**
     * Command codes passed to CommandFrame. Replies are matched by comparing their command code
     * with the code the link sent last, which is why the same numbers appear as literals in
     * onFrameReceived (126 there is C_CANCEL_CHECK_CARD).
     */
    private static final byte C_GET_DEVICE_INFO = 8;
    private static final byte C_RESET_AMOUNT = 124;
    private static final byte C_START_CHECK_CARD = 122;
    private static final byte C_CANCEL_CHECK_CARD = 126;
    /**
     * Java bytes are signed, so -122 goes out as 0x86, and C_SEND_TERMINAL_TIME's -128 goes out as
     * 0x80.
     */
    private static final byte C_START_EMV = -122;
    private static final byte C_APPLICATION_SELECTION = 6;
    private static final byte C_SEND_SERVER_CONNECTIVITY = 12;
    private static final byte C_SEND_ONLINE_PROCESS_RESULT = 18;
    private static final byte C_SEND_TERMINAL_TIME = -128;
    private static final byte C_SEND_FINAL_CONFIRM_RESULT = 36;
    private static final byte C_SEND_VERIFY_ID_RESULT = 68;
    private static final byte C_GET_EMV_CARD_NUMBER = 44;
    
    /**
     * Set once by getInstance. The constructor is private, so getInstance is the only way to
     * obtain a controller.
     */
    protected static WisePadController instance;
    /**
     * Static and overwritten by every later getInstance call, so only the most recently supplied
     * listener is kept.
     */
    protected static DeviceListener listener;
    
    /**
     * Maps a four-digit, zero-padded currency code to its number of decimal places and is filled
     * by the static initializer. setAmount rejects codes that are missing from it, while
     * sendAmountData falls back to 2 decimals.
     */
    protected static final Hashtable currencyDecimals = new Hashtable();

    /**
     * Holds the whole byte array that sendNextChunk cuts into chunks; encryptData fills it and
     * resets sendOffset.
     */
    static byte[] pendingSendData;
    /**
     * Index of the next chunk, not a byte offset: the byte position is sendOffset times the chunk
     * size, which is 80 on Bluetooth LE and 240 otherwise.
     */
    static int sendOffset = 0;

    /**
     * Carries frames for both Bluetooth modes. It is created in the constructor, so it exists
     * before any connect call.
     */
    static BluetoothLink bluetoothLink;
    /**
     * Application context, kept for the Bluetooth LE feature checks in connectBtV4 and disconnect.
     */
    static Context context;

    protected static Session sessionHandler;
    /**
     * While this is true, the command methods hand their work to sessionHandler rather than
     * framing it here. resetConnection, onBtV2Disconnected and onDeviceUnplugged set it back to
     * false.
     */
    protected static boolean useSessionHandler = false;

    /**
     * Records which link is active; it stays NONE until a connect method succeeds. sendFrame,
     * onFrameReceived and every command method branch on it.
     */
    private static ConnectionType connectionState;
    private static boolean sentCommandFlag = false;
    /**
     * sendFrame clears this before each command, and onFrameReceived sets it only for the ack
     * statuses 0xF0 and 0xF2, so it reports whether the latest reply acknowledged the command.
     */
    protected static boolean ackReceived = false;

    /**
     * Records the last command code, which transmitFrame compares against; most methods that open
     * a new exchange call resetLastCommand on it first.
     */
    private static WisePadDispatcher sequencer;
    /**
     * Bound to the main looper, so every posted task runs on the Android main thread, whatever
     * thread delivered the event.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once in the static initializer to 2000, 4000 or 7350 according to the model lists there;
     * the initializer uses it to choose deviceVariant.
     */
    private static int maxAmount;
    /**
     * Sent as the first payload byte of the device-info, reset-amount, check-card, start-EMV and
     * card-number commands. Its value is fixed by the static initializer.
     */
    protected static byte deviceVariant;

    /**
     * Size of the last application list the device offered. It starts at -1, so selectApplication
     * rejects every index until a list has arrived.
     */
    private static int s_appCount = -1;

    /**
     * True once the device has asked for the amount before setAmount supplied one. In that case
     * setAmount sends the amount at once instead of a reset-amount command.
     */
    private static boolean amountRequested = false;
    /**
     * Amount, cashback, currency code and type are staged here by setAmount until sendAmountData
     * frames them. resetAmount restores these defaults after each send and after a Bluetooth v2
     * disconnect.
     */
    private static String amountText = "0";
    private static String cashbackText = "0";
    private static String currencyCode = "";
    /**
     * A non-null value means an amount is staged, and onRequestSetAmount uses that to send it
     * straight away.
     */
    private static TransactionType3 transactionType = null;

    /**
     * Optional currency symbol characters from setAmount. They are written after the amount only
     * when setAmountRequestHasData is also true.
     */
    private static CurrencyCharacter[] currencyCharacters = null;
    protected static boolean setAmountRequestHasData = false;
    /**
     * Set after getEmvCardNumber has sent its command, so that the next card-data result is routed
     * to MaskedPanTask instead of the normal card-data task.
     */
    private static boolean cardNumberRequested;
    
    protected static boolean initialized = false;
    protected static boolean ready = false;

    private static boolean deviceInfoRequested = false;

    /**
     * Firmware version that startEmv compares with 03 38. While it is null, compareBytes returns
     * -1 and startEmv uses the short start-EMV frame.
     */
    protected static byte[] firmwareVersionBytes = null;

    /**
     * Only getInstance calls this constructor. It stores the context and listener in static
     * fields, gives HexUtil2 a reference back to this instance, and builds the dispatcher and the
     * Bluetooth link, each of which receives this controller; only then is the state set to NONE.
     */
    private WisePadController(Context paramContext, DeviceListener paramWisePadControllerListener)
    {
        Logger.debug("[WisePadController] [WisePadController]");
        
        context = paramContext;
        listener = paramWisePadControllerListener;
        
        Logger.init();
        HexUtil2.controller = this;

        sequencer = new WisePadDispatcher(this);
        bluetoothLink = new BluetoothLink(paramContext, this);
        connectionState = ConnectionType.NONE;
    }

    protected static void onReady()
    {
    }

    /**
     * Drops session delegation and, on Bluetooth v2, marks the link inactive, then posts
     * ResetConnectionTask to the main thread. connectionState itself is left unchanged here.
     */
    protected final void resetConnection()
    {
        sessionHandler = null;
        useSessionHandler = false;
        
        if(connectionState == ConnectionType.BLUETOOTH_2)
        {
            bluetoothLink.active = false;
        }

        mainHandler.post(new ResetConnectionTask(this));
    }

    protected static void setConnectionState(ConnectionType paramConnectionType)
    {
        connectionState = paramConnectionType;
    }

    protected static ConnectionType getConnectionState()
    {
        return connectionState;
    }
    
    /**
     * Sends one frame over the active link and returns the link's result; the command methods
     * treat false as busy and raise DEVICE_BUSY. With no link it raises COMM_LINK_UNINITIALIZED
     * and still returns true, so callers do not add a second, DEVICE_BUSY error.
     */
    protected final boolean sendFrame(WisePadFrame paramFrame)
    {
        // Only a CommandFrame resets the pairing flags. Other frame types, such as the status
        // frames below, leave them as they are.
        if((paramFrame instanceof CommandFrame))
        {
            sentCommandFlag = false;
            ackReceived = false;
        }

        if(connectionState == ConnectionType.AUDIO)
        {
            return ((ToneSender)null).sendCommand(paramFrame);
        }
        else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
        {
            return bluetoothLink.send(paramFrame);
        }
        
        onError(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
        return true;
    }

    /**
     * Replies to the device with a status frame for the given command code and status 0x00.
     */
    protected final void sendStatusFrame(final byte paramByte)
    {
        sendFrame(new ResponseFrame(paramByte, (byte)0x00));
    }

    /**
     * Same as sendStatusFrame but with status 0xF2, the value that onFrameReceived itself treats
     * as an ack. onFrameReceived uses this form on Bluetooth LE.
     */
    protected final void sendStatusFrameAck(final byte paramByte)
    {
        sendFrame(new ResponseFrame(paramByte, (byte)0xF2));
    }

    /**
     * Handles a status frame from the device according to its status byte. 0xF0 and 0xF2 are acks
     * and go to the link's onAck; 0xF1 reports the last command as not available; 0xF3 is reported
     * as a timeout; 0xF5 and 0xF6 raise low-battery warnings; 0xF4 is ignored; any other status
     * counts as completion. Apart from acks and 0xF4, the Bluetooth path ends in the link's
     * handleResponse. The exception is a 0xF1 whose command does not match the last one sent,
     * which is dropped.
     */
    protected final void onFrameReceived(final ResponseFrame paramResponseFrame)
    {
        // Cleared first, so that only an ack status leaves it true.
        ackReceived = false;

        if((paramResponseFrame.getStatus() == (byte)0xF0) || (paramResponseFrame.getStatus() == (byte)0xF2))
        {
            ackReceived = true;
            if(connectionState == ConnectionType.AUDIO)
            {
                paramResponseFrame.getCommand();
                ((ToneSender)null).retryCommand();
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                bluetoothLink.onAck();
            }
        }
        else if(paramResponseFrame.getStatus() == (byte)0xF1)
        {
            if(connectionState == ConnectionType.AUDIO)
            {
                if(((ToneSender)null).getLastCode() == paramResponseFrame.getCommand())
                {
                    if(paramResponseFrame.getCommand() == 126)
                    {
                        onReturnCancelCheckCardResult(false);
                    }
                    else if(paramResponseFrame.getCommand() == 92)
                    {
                        onReturnDisableInputAmountResult(false);
                    }
                    else
                    {
                        onError(ErrorCode2.CMD_NOT_AVAILABLE, "");
                    }
                    ((ToneSender)null).handleError(paramResponseFrame);
                    return;
                }
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                // A 0xF1 is acted on only when it names the command the link sent last. A refusal
                // of some earlier command falls out of the method without any callback.
                if(bluetoothLink.getLastCommand() == paramResponseFrame.getCommand())
                {
                    // A refused cancel-check-card or disable-input-amount is reported through its
                    // own result callback with false, rather than as an error.
                    if(paramResponseFrame.getCommand() == 126)
                    {
                        onReturnCancelCheckCardResult(false);
                    }
                    else if(paramResponseFrame.getCommand() == 92)
                    {
                        onReturnDisableInputAmountResult(false);
                    }
                    else if(paramResponseFrame.getCommand() == 80)
                    {
                        // For command 80 the controller answers with a status frame for
                        // BluetoothLink.pendingCommand instead of raising an error: status 0x00 on
                        // Bluetooth v2 and 0xF2 on Bluetooth LE.
                        if(connectionState == ConnectionType.BLUETOOTH_2)
                        {
                            sendStatusFrame(BluetoothLink.pendingCommand);
                        }
                        else if(connectionState == ConnectionType.BLUETOOTH_4)
                        {
                            sendStatusFrameAck(BluetoothLink.pendingCommand);
                        }
                    }
                    else
                    {
                        onError(ErrorCode2.CMD_NOT_AVAILABLE, "");
                    }

                    // The refused frame is passed to the link only after the matching callback or
                    // error has been posted.
                    bluetoothLink.handleResponse(paramResponseFrame);
                    return;
                }
            }
        }
        else if(paramResponseFrame.getStatus() == (byte)0xF3)
        {
            // The TIMEOUT error is raised before the link receives the frame.
            onError(ErrorCode2.TIMEOUT, "");
            if(connectionState == ConnectionType.AUDIO)
            {
                ((ToneSender)null).handleError(paramResponseFrame);
                return;
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                bluetoothLink.handleResponse(paramResponseFrame);
                return;
            }
        }
        else if(paramResponseFrame.getStatus() == (byte)0xF4);
        else if(paramResponseFrame.getStatus() == (byte)0xF5)
        {
            // Status 0xF5 still completes cancel-check-card and disable-input-amount with true,
            // then adds a LOW battery warning. The 0xF4 branch just above it does nothing.
            if(paramResponseFrame.getCommand() == 126)
            {
                onReturnCancelCheckCardResult(true);
            }
            else if(paramResponseFrame.getCommand() == 92)
            {
                onReturnDisableInputAmountResult(true);
            }

            onBatteryLow(BatteryLevel.LOW);
            if(connectionState == ConnectionType.AUDIO)
            {
                ((ToneSender)null).handleError(paramResponseFrame);
                return;
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                bluetoothLink.handleResponse(paramResponseFrame);
                return;
            }
        }
        else if(paramResponseFrame.getStatus() == (byte)0xF6)
        {
            // 0xF6 raises only the CRITICALLY_LOW warning. Unlike 0xF5, it does not complete a
            // pending cancel or disable request.
            onBatteryLow(BatteryLevel.CRITICALLY_LOW);
            if(connectionState == ConnectionType.AUDIO)
            {
                ((ToneSender)null).handleError(paramResponseFrame);
                return;
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                bluetoothLink.handleResponse(paramResponseFrame);
                return;
            }
        }
        else
        {
            // Any other status counts as success for cancel-check-card (126) and
            // disable-input-amount (92). Other commands get no callback here and are left to the
            // link's handleResponse.
            if(paramResponseFrame.getCommand() == 126)
            {
                onReturnCancelCheckCardResult(true);
            }
            else if(paramResponseFrame.getCommand() == 92)
            {
                onReturnDisableInputAmountResult(true);
            }

            if(connectionState == ConnectionType.AUDIO)
            {
                ((ToneSender)null).handleError(paramResponseFrame);
                return;
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                bluetoothLink.handleResponse(paramResponseFrame);
                return;
            }
        }
    }

    /**
     * Restores the staged amount to its defaults. Setting transactionType to null is what tells
     * onRequestSetAmount that nothing is staged.
     */
    protected static void resetAmount()
    {
        amountText = "0";
        cashbackText = "0";
        transactionType = null;
        currencyCode = "";
    }

    /**
     * Builds and sends the C_SET_AMOUNT payload from the staged fields: amount, cashback and
     * currency code as packed digit strings, then a transaction-type byte, then an optional
     * currency-character trailer. Afterwards it clears amountRequested and the staged fields, so
     * each staged amount is sent once.
     */
    private void sendAmountData()
    {
        String amount = amountText;
        String cashbackAmount = cashbackText;
        String currencyCode2 = currencyCode;
        TransactionType3 transactionType2 = transactionType;
        int decimals = 2;

        // Unknown codes fall back to 2 decimals. setAmount never stages a code that is missing
        // from the table, because it returns an error before staging.
        if(currencyDecimals.containsKey(currencyCode2))
        {
            decimals = ((Integer)currencyDecimals.get(currencyCode2)).intValue();
        }

        String amountStr2 = "";

        // Splits the amount at the decimal point: "12.5" gives the integer part "12" and the
        // fraction "5". Without a point the fraction stays empty.
        int dotIndex = amount.indexOf(".");
        if(dotIndex != -1)
        {
            amountStr2 = amount.substring(dotIndex + 1);
            amount = amount.substring(0, dotIndex);
        }
        // Left-pads the integer part to 12 - decimals digits, and the loop below right-pads the
        // fraction to decimals digits. With 2 decimals, "12.5" becomes "0000000012" + "50" =
        // "000000001250", which is 12 digits for any value setAmount accepts.
        while(amount.length() < 12 - decimals)
        {
            amount = "0" + amount;
        }
        while(amountStr2.length() < decimals)
        {
            amountStr2 = amountStr2 + "0";
        }

        amount = amount + amountStr2;
        // The 12-digit string is packed by HexUtil2.hexToBytes; the INQUIRY branch below writes
        // six zero bytes in the same position.
        byte[] amountArray = HexUtil2.hexToBytes(amount);

        String cashbackStr2 = "";

        // Cashback goes through the same split and padding, so "0" becomes twelve zeros.
        int dotIndex2 = cashbackAmount.indexOf(".");
        if(dotIndex2 != -1)
        {
            cashbackStr2 = cashbackAmount.substring(dotIndex2 + 1);
            cashbackAmount = cashbackAmount.substring(0, dotIndex2);
        }
        while(cashbackAmount.length() < 12 - decimals)
        {
            cashbackAmount = "0" + cashbackAmount;
        }
        while(cashbackStr2.length() < decimals)
        {
            cashbackStr2 = cashbackStr2 + "0";
        }

        cashbackAmount = cashbackAmount + cashbackStr2;
        byte[] cashbackArray = HexUtil2.hexToBytes(cashbackAmount);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // setAmount has already padded the code to four digits and checked that it packs to two
        // bytes.
        byte[] currencyArray = HexUtil2.hexToBytes(currencyCode2);

        // Amount, cashback and currency are written the same way for every type; only the trailing
        // type byte differs (GOODS 4, SERVICES 8, CASHBACK 2, INQUIRY 6, TRANSFER 16, PAYMENT 18,
        // REFUND 20, VOID 90, REVERSAL 91). A type that is not listed writes none of these fields.
        if(transactionType2 == TransactionType3.GOODS)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(4);
        }
        else if(transactionType2 == TransactionType3.SERVICES)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(8);
        }
        else if(transactionType2 == TransactionType3.CASHBACK)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(2);
        }
        else if(transactionType2 == TransactionType3.INQUIRY)
        {
            // An inquiry sends zero amount and cashback fields, whatever values were staged.
            output.write(new byte[6], 0, 6);
            output.write(new byte[6], 0, 6);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(6);
        }
        else if(transactionType2 == TransactionType3.TRANSFER)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(16);
        }
        else if(transactionType2 == TransactionType3.PAYMENT)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(18);
        }
        else if(transactionType2 == TransactionType3.REFUND)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(20);
        }
        else if(transactionType2 == TransactionType3.VOID)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(90);
        }
        else if(transactionType2 == TransactionType3.REVERSAL)
        {
            output.write(amountArray, 0, amountArray.length);
            output.write(cashbackArray, 0, cashbackArray.length);
            output.write(currencyArray, 0, currencyArray.length);
            output.write(91);
        }

        // The trailer holds the decimal count, the number of characters (1 to 3, as setAmount
        // checks) and each character's byte sequence from CurrencyCharacterMap. It is written only
        // when setAmountRequestHasData is true and the array is non-null.
        if((setAmountRequestHasData) && (currencyCharacters != null))
        {
            output.write((byte)decimals);
            output.write((byte)currencyCharacters.length);
            for(int i = 0; i < currencyCharacters.length; i++)
            {
                byte[] currencyCharByte = (byte[])CurrencyCharacterMap.characterBytes.get(currencyCharacters[i]);
                output.write(currencyCharByte, 0, currencyCharByte.length);
            }
        }

        // amountRequested and the staged fields are cleared whatever sendFrame returns, so a retry
        // needs a new setAmount call.
        sendFrame(new CommandFrame(C_SET_AMOUNT, output.toByteArray()));
        amountRequested = false;

        resetAmount();
    }

    /**
     * Cuts the next chunk out of pendingSendData and writes it on a new thread through
     * PacketWriteTask. Chunks are 80 bytes on Bluetooth LE and 240 otherwise. This method reads
     * sendOffset but does not change it.
     */
    protected final void sendNextChunk()
    {
        int chunkSize;
        if(connectionState == ConnectionType.BLUETOOTH_4)
        {
            chunkSize = 80;
        }
        else
        {
            chunkSize = 240;
        }

        int currentChunkSize = chunkSize;
        // The last chunk is shortened to what remains. For 500 bytes at 240 per chunk with
        // sendOffset 2, 2*240 + 240 = 720 > 500, so 500 - 480 = 20 bytes are sent.
        if(sendOffset * (currentChunkSize) + (currentChunkSize) > pendingSendData.length)
        {
            currentChunkSize = pendingSendData.length - sendOffset * (currentChunkSize);
        }

        // Nothing is sent past the end (sendOffset 3 in that example gives 500 - 720 < 0) or for
        // an empty array, where the length works out to 0.
        if(currentChunkSize <= 0)
        {
            return;
        }

        byte[] chunkData = new byte[currentChunkSize];
        // The source position uses the full chunkSize, not the shortened length, so chunk n always
        // starts at byte n * chunkSize.
        System.arraycopy(pendingSendData, sendOffset * (chunkSize), chunkData, 0, currentChunkSize);
        sequencer.resetLastCommand();

        // The write runs off the calling thread. PacketWriteTask receives both the nominal chunk
        // size and the actual length.
        Thread thread = new Thread(new PacketWriteTask(this, chunkSize, chunkData, currentChunkSize));
        thread.start();
    }

    /**
     * Passes a command frame to sequencer.dispatch. A frame with a new command code, or with
     * status 0, first clears the link's pending command; a repeat of the last code with a non-zero
     * status keeps it.
     */
    protected static void transmitFrame(CommandFrame commandFrame)
    {
        if((sequencer.getLastCommand() != commandFrame.getCommand()) || (commandFrame.getStatus() == 0))
        {
            if(connectionState == ConnectionType.AUDIO)
            {
                ((ToneSender)null).clearCommand();
            }
            else if((connectionState == ConnectionType.BLUETOOTH_2) || (connectionState == ConnectionType.BLUETOOTH_4))
            {
                bluetoothLink.clearCommand();
            }
        }

        sequencer.dispatch(commandFrame);
    }

    /**
     * Compares two byte arrays as unsigned values, first byte most significant, over a1's length
     * only. {03,40} against {03,38} stops at the second byte and returns 1; equal prefixes return
     * 0. a2 must be at least as long as a1, because the loop indexes a2 with a1's length.
     */
    private static int compareBytes(byte[] a1, byte[] a2) 
    {
        // A null a1, meaning no firmware version is known yet, sorts below everything, so startEmv
        // falls back to the short frame.
        if(a1 == null)
            return -1;

        int comparison = 0;

        for(int i = 0; i < a1.length; i++)
        {
            // Masking with 0xff ranks 0x80 to 0xFF above 0x7F instead of treating them as negative
            // bytes.
            if((a1[i] & 0xff) > (a2[i] & 0xff))
            {
                comparison = 1;
                break;
            }
 
            if((a1[i] & 0xff) < (a2[i] & 0xff))
            {
                comparison = -1;
                break;
            }
        }

        return comparison;
    }

    /**
     * Like the other event methods below, this only logs and posts a task to mainHandler, so the
     * event is handled on the main thread whichever thread the link reports it on.
     */
    protected final void onBtV2Connected(BluetoothDevice bluetoothDevice)
    {
        Logger.debug("[WisePadController] [onBTv2Connected] bluetoothDevice : " + bluetoothDevice);
        mainHandler.post(new WisePadBtV2ConnectedTask(this, bluetoothDevice));
    }

    /**
     * Unlike the connect event, a v2 disconnect changes state on the calling thread before the
     * task is posted. It notifies the OTA controller, switches off session delegation, sets the
     * state to NONE and clears the staged amount.
     */
    protected final void onBtV2Disconnected()
    {
        Logger.debug("[WisePadController] [onBTv2Disconnected]");
        
        try
        {
            // Any failure in the OTA controller is swallowed, so the disconnect handling still
            // completes.
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
        }
        catch(Throwable t) {}
        
        useSessionHandler = false;

        connectionState = ConnectionType.NONE;
        resetAmount();

        mainHandler.post(new WisePadBtV2DisconnectedTask(this));
    }

    protected final void onBtV4Connected(BluetoothDevice bluetoothDevice)
    {
        Logger.debug("[WisePadController] [onBTv4Connected] bluetoothDevice : " + bluetoothDevice);
        mainHandler.post(new WisePadBtV4ConnectedTask(this, bluetoothDevice));
    }

    protected final void onSerialConnected()
    {
        Logger.debug("[WisePadController] [onSerialConnected]");
        mainHandler.post(new WisePadSerialConnectedTask(this));
    }

    /**
     * Serial events neither change connectionState nor clear session delegation; only the task is
     * posted.
     */
    protected final void onSerialDisconnected()
    {
        Logger.debug("[WisePadController] [onSerialDisconnected]");
        mainHandler.post(new WisePadSerialDisconnectedTask(this));
    }

    /**
     * Same as the data variant with no decoded data.
     */
    protected final void onReturnCheckCardResult(CardReadResult checkCardResult)
    {
        Logger.debug("[WisePadController] [onReturnCheckCardResult] cardStatus : " + checkCardResult);
        onReturnCheckCardResultData(checkCardResult, null);
    }

    protected final void onReturnCheckCardResultData(CardReadResult checkCardResult, Hashtable decodeData)
    {
        Logger.debug("[WisePadController] [onReturnCheckCardResult] cardStatus : " + checkCardResult);
        Logger.debug("[WisePadController] [onReturnCheckCardResult] decodeData : " + decodeData);
        mainHandler.post(new WisePadCheckCardResultTask(this, checkCardResult, decodeData));
    }

    protected final void onReturnCancelCheckCardResult(boolean paramBoolean)
    {
        Logger.debug("[WisePadController] [onReturnCancelCheckCardResult] isSuccess : " + paramBoolean);
        mainHandler.post(new WisePadCancelCheckCardResultTask(this, paramBoolean));
    }

    /**
     * Reports the result with an empty KSN string.
     */
    protected final void onReturnStartEmvResult(ActionResult operationResult)
    {
        Logger.debug("[WisePadController] [onReturnStartEmvResult] result : " + operationResult);
        onReturnStartEmvResultKsn(operationResult, "");
    }

    protected final void onReturnStartEmvResultKsn(ActionResult paramHashtable, String paramString)
    {
        Logger.debug("[WisePadController] [onReturnStartEmvResult] result : " + paramHashtable + ", ksn : " + paramString);
        mainHandler.post(new WisePadStartEmvResultTask(this, paramHashtable, paramString));
    }

    protected final void onReturnDeviceInfo(Hashtable deviceInfoTable)
    {
        Logger.debug("[WisePadController] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfoTable);
        mainHandler.post(new WisePadDeviceInfoTask(this, deviceInfoTable));
    }

    protected final void onReturnEmvTransactionLog(String[] transLog)
    {
        Logger.debug("[WisePadController] [onReturnEmvTransactionLog] transactionLogs : " + transLog);
        mainHandler.post(new WisePadEmvTransactionLogTask(this, transLog));
    }

    protected final void onReturnEmvLoadLog(String[] emvLoadLog)
    {
        Logger.debug("[WisePadController] [onReturnEmvLoadLog] loadLogs : " + emvLoadLog);
        mainHandler.post(new WisePadEmvLoadLogTask(this, emvLoadLog));
    }

    protected final void onReturnTransactionResult(EmvResult3 transactionResult, Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnTransactionResult] transResult : " + transactionResult + ", data : " + tableResult);
        mainHandler.post(new WisePadTransactionResultTask(this, transactionResult, tableResult));
    }

    protected final void onReturnBatchData(String emvBatchData)
    {
        Logger.debug("[WisePadController] [onReturnBatchData] tlvTable : " + emvBatchData);
        mainHandler.post(new WisePadBatchDataTask(this, emvBatchData));
    }

    protected final void onReturnReversalData(String string)
    {
        Logger.debug("[WisePadController] [onReturnReversalData] tlvTable : " + string);
        mainHandler.post(new WisePadReversalDataTask(this, string));
    }

    protected final void onReturnAmountConfirmResult(boolean paramBoolean)
    {
        Logger.debug("[WisePadController] [onReturnAmountConfirmResult] isConfirmed : " + paramBoolean);
        mainHandler.post(new WisePadAmountConfirmResultTask(this, paramBoolean));
    }

    protected final void onReturnPinEntryResult(PinResult pinStatus, Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnPinEntryResult] pinEntryResult : " + pinStatus + ", data : " + tableResult);
        mainHandler.post(new WisePadPinEntryResultTask(this, pinStatus, tableResult));
    }

    protected final void onReturnPhoneNumber(PinEntryResult2 entryResult, String phoneNumber)
    {
        Logger.debug("[WisePadController] [onReturnPhoneNumber] phoneEntryResult : " + entryResult + ", phoneNumber : " + phoneNumber);
        mainHandler.post(new WisePadPhoneNumberTask(this, entryResult, phoneNumber));
    }

    protected final void onReturnEmvCardBalance(boolean isSuccess, String tlvTable)
    {
        Logger.debug("[WisePadController] [onReturnEmvCardBalance] isSuccess : " + isSuccess + ", " + " tlv : " + tlvTable);
        mainHandler.post(new WisePadEmvCardBalanceTask(this, isSuccess, tlvTable));
    }

    /**
     * A card-data result answers either a normal request or getEmvCardNumber, and
     * cardNumberRequested decides which task receives it. The flag is cleared on use, so only the
     * first result after getEmvCardNumber goes to MaskedPanTask.
     */
    protected final void onReturnEmvCardDataResult(boolean result, String dataString)
    {
        Logger.debug("[WisePadController] [onReturnEmvCardDataResult] isSuccess : " + result + ", tlv : " + dataString);
        if(!cardNumberRequested)
        {
            mainHandler.post(new WisePadEmvCardDataResultTask(this, result, dataString));
        }
        else
        {
            cardNumberRequested = false;
            mainHandler.post(new MaskedPanTask(this, result, dataString));
        }
    }

    protected final void onReturnEmvCardNumber(String string)
    {
        Logger.debug("[WisePadController] [onReturnEmvCardNumber]");
        mainHandler.post(new WisePadEmvCardNumberTask(this, string));
    }

    protected final void onReturnMagStripeCardNumber(CardReadResult checkCardResult, String cardNumber)
    {
        Logger.debug("[WisePadController] [onReturnMagStripeCardNumber] checkCardResult : " + checkCardResult);
        mainHandler.post(new WisePadMagStripeCardNumberTask(this, checkCardResult, cardNumber));
    }

    public final void onReturnEncryptPinResult(Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnEncryptPinResult] data : " + tableResult);
        mainHandler.post(new WisePadEncryptPinResultTask(this, tableResult));
    }

    protected final void onReturnEncryptDataResult(boolean result, Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnEncryptDataResult] isSuccess : " + result + ", data : " + tableResult);
        mainHandler.post(new WisePadEncryptDataResultTask(this, result, tableResult));
    }

    protected final void onReturnInjectSessionKeyResult(boolean result, Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnInjectSessionKeyResult] isSuccess : " + result + ", data : " + tableResult);
        mainHandler.post(new WisePadInjectSessionKeyResultTask(this, result, tableResult));
    }

    protected final void onReturnViposBatchApduResult(Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnViposBatchExchangeApduResult] data : " + tableResult);
        mainHandler.post(new WisePadViposBatchApduResultTask(this, tableResult));
    }

    protected final void onReturnViposApduResult(String string)
    {
        Logger.debug("[WisePadController] [onReturnViposExchangeApduResult] apdu : " + string);
        mainHandler.post(new WisePadViposApduResultTask(this, string));
    }

    protected final void onReturnPowerOnIccResult(boolean result, String maskedPanStr, String tlvHexString, int signedAtr)
    {
        Logger.debug("[WisePadController] [onReturnPowerOnIccResult] isSuccess : " + result + ", ksn : " + maskedPanStr + ", atr : " + tlvHexString + ", atrLength : " + signedAtr);
        mainHandler.post(new WisePadPowerOnIccResultTask(this, result, maskedPanStr, tlvHexString, signedAtr));
    }

    protected final void onReturnPowerOffIccResult(boolean result)
    {
        Logger.debug("[WisePadController] [onReturnPowerOffIccResult] isSuccess : " + result);
        mainHandler.post(new WisePadPowerOffIccResultTask(this, result));
    }

    protected final void onReturnApduResult(boolean result, String apdu, int signedAtr)
    {
        Logger.debug("[WisePadController] [onReturnApduResult] isSuccess : " + result + ", apdu : " + apdu + ", apduLength : " + signedAtr);
        mainHandler.post(new WisePadApduResultTask(this, result, apdu, signedAtr));
    }

    protected final void onReturnPrintResult(PrintResult printerStatus)
    {
        Logger.debug("[WisePadController] [onReturnPrintResult] printResult : " + printerStatus);
        mainHandler.post(new WisePadPrintResultTask(this, printerStatus));
    }

    protected final void onReturnAmount(Hashtable tableResult)
    {
        Logger.debug("[WisePadController] [onReturnAmount] data : " + tableResult);
        mainHandler.post(new WisePadAmountEnteredTask(this, tableResult));
    }

    protected final void onReturnUpdateTerminalSettingResult(TagResult terminalSettingStatus)
    {
        Logger.debug("[WisePadController] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus);
        mainHandler.post(new WisePadUpdateTerminalSettingResultTask(this, terminalSettingStatus));
    }

    protected final void onReturnReadTerminalSettingResult(TagResult terminalSettingStatus, String readValue)
    {
        Logger.debug("[WisePadController] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus + ", value : " + readValue);
        mainHandler.post(new WisePadReadTerminalSettingResultTask(this, terminalSettingStatus, readValue));
    }

    protected final void onReturnEnableInputAmountResult(boolean isSuccess)
    {
        Logger.debug("[WisePadController] [onReturnEnableInputAmountResult] isSuccess : " + isSuccess);
        mainHandler.post(new WisePadEnableInputAmountResultTask(this, isSuccess));
    }

    protected final void onReturnDisableInputAmountResult(boolean isSuccess)
    {
        Logger.debug("[WisePadController] [onReturnDisableInputAmountResult] isSuccess : " + isSuccess);
        mainHandler.post(new WisePadDisableInputAmountResultTask(this, isSuccess));
    }

    protected final void onPrintDataCancelled()
    {
        Logger.debug("[WisePadController] [onPrintDataCancelled]");
        mainHandler.post(new WisePadPrintDataCancelledTask(this));
    }

    protected final void onPrintDataEnd()
    {
        Logger.debug("[WisePadController] [onPrintDataEnd]");
        mainHandler.post(new WisePadPrintDataEndTask(this));
    }

    protected final void onReturnKeyExchangeResult(boolean paramBoolean, Hashtable paramHashtable)
    {
        Logger.debug("[WisePadController] [onReturnKeyExchangeResult] isSuccess : " + paramBoolean + ", data : " + paramHashtable);
        mainHandler.post(new WisePadKeyExchangeResultTask(this));
    }

    protected final void onReturnInjectMasterKeyResult(boolean paramBoolean, Hashtable paramHashtable)
    {
        Logger.debug("[WisePadController] [onReturnInjectMasterKeyResult] isSuccess : " + paramBoolean + ", data : " + paramHashtable);
        mainHandler.post(new WisePadInjectMasterKeyResultTask(this, paramBoolean, paramHashtable));
    }

    protected final void onReturnDisableInjectMasterKey(boolean paramBoolean)
    {
        Logger.debug("[WisePadController] [onReturnDisableInjectMasterKey] isSuccess : " + paramBoolean);
        mainHandler.post(new WisePadDisableInjectMasterKeyTask(this, paramBoolean));
    }

    /**
     * The amount request and setAmount can arrive in either order. If setAmount has already staged
     * an amount (transactionType is non-null), it is sent at once. Otherwise amountRequested is
     * set, the application is asked, and setAmount sends the amount when it arrives.
     */
    protected final void onRequestSetAmount()
    {
        Logger.debug("[WisePadController] [onRequestSetAmount]");
        if(transactionType != null)
        {
            sendAmountData();
            return;
        }
        
        amountRequested = true;
        mainHandler.post(new WisePadSetAmountRequestTask(this));
    }

    protected final void onRequestSelectApplication(ArrayList applicationList)
    {
        Logger.debug("[WisePadController] [onRequestSelectApplication] appList : " + applicationList);
        // Keeps the list size so selectApplication can range-check the index later.
        s_appCount = applicationList.size();
        mainHandler.post(new WisePadSelectApplicationRequestTask(this, applicationList));
    }

    protected final void onRequestPinEntry(PinInputMode inputSource)
    {
        Logger.debug("[WisePadController] [onRequestPinEntry] pinEntrySource : " + inputSource);
        mainHandler.post(new WisePadPinEntryRequestTask(this, inputSource));
    }

    protected final void onRequestCheckServerConnectivity()
    {
        Logger.debug("[WisePadController] [onRequestCheckServerConnectivity]");
        mainHandler.post(new WisePadServerConnectivityRequestTask(this));
    }

    protected final void onRequestOnlineProcess(String tlvData)
    {
        Logger.debug("[WisePadController] [onRequestOnlineProcess] tlv : " + tlvData);
        mainHandler.post(new WisePadOnlineProcessRequestTask(this, tlvData));
    }

    protected final void onRequestTerminalTime()
    {
        Logger.debug("[WisePadController] [onRequestTerminalTime]");
        mainHandler.post(new WisePadTerminalTimeRequestTask(this));
    }

    protected final void onRequestDisplayText(DisplayMessage displayText)
    {
        Logger.debug("[WisePadController] [onRequestDisplayText] displayText : " + displayText);
        mainHandler.post(new WisePadDisplayTextRequestTask(this, displayText));
    }

    protected final void onRequestDisplayAsterisk(int numOfAsterisk)
    {
        Logger.debug("[WisePadController] [onRequestDisplayAsterisk] numofAsterisk : " + numOfAsterisk);
        mainHandler.post(new WisePadDisplayAsteriskRequestTask(this, numOfAsterisk));
    }

    protected final void onRequestClearDisplay()
    {
        Logger.debug("[WisePadController] [onRequestClearDisplay]");
        mainHandler.post(new WisePadClearDisplayRequestTask(this));
    }

    protected final void onRequestReferProcess(String string)
    {
        Logger.debug("[WisePadController] [onRequestReferProcess]");
        mainHandler.post(new WisePadReferProcessRequestTask(this, string));
    }

    protected final void onRequestAdviceProcess(String string)
    {
        Logger.debug("[WisePadController] [onRequestAdviceProcess] resultTable : " + string);
        mainHandler.post(new WisePadAdviceProcessRequestTask(this, string));
    }

    protected final void onRequestFinalConfirm()
    {
        Logger.debug("[WisePadController] [onRequestFinalConfirm]");
        mainHandler.post(new WisePadFinalConfirmRequestTask(this));
    }

    protected final void onRequestVerifyId(String string)
    {
        Logger.debug("[WisePadController] [onRequestVerifyID] tlv : " + string);
        mainHandler.post(new WisePadVerifyIdRequestTask(this, string));
    }

    protected final void onWaitingForCard(CardEntryMode checkCardMode)
    {
        Logger.debug("[WisePadController] [onWaitingForCard] checkCardMode : " + checkCardMode);
        mainHandler.post(new WisePadWaitingForCardTask(this, checkCardMode));
    }

    protected final void onWaitingReprintOrPrintNext()
    {
        Logger.debug("[WisePadController] [onWaitingReprintOrPrintNext]");
        mainHandler.post(new WisePadWaitingReprintOrPrintNextTask(this));
    }

    protected final void onRequestPrintData(int index, boolean isReprint)
    {
        Logger.debug("[WisePadController] [onRequestPrintData] index : " + index + ", isReprint : " + isReprint);
        mainHandler.post(new WisePadPrintDataRequestTask(this, index, isReprint));
    }

    /**
     * Besides any direct callers, onFrameReceived raises this for statuses 0xF5 and 0xF6.
     */
    protected final void onBatteryLow(BatteryLevel batteryStatus)
    {
        Logger.debug("[WisePadController] [onBatteryLow] batteryStatus : " + batteryStatus);
        mainHandler.post(new WisePadBatteryLowTask(this, batteryStatus));
    }

    private void onAudioDeviceNotFound()
    {
        Logger.debug("[WisePadController] [onAudioDeviceNotFound]");
        mainHandler.post(new WisePadAudioDeviceNotFoundTask(this));
    }

    protected final void onDevicePlugged()
    {
        Logger.debug("[WisePadController] [onDevicePlugged]");
        mainHandler.post(new WisePadDevicePluggedTask(this));
    }

    /**
     * Session delegation is switched off before the unplugged task is posted.
     */
    protected final void onDeviceUnplugged()
    {
        Logger.debug("[WisePadController] [onDeviceUnplugged]");
        useSessionHandler = false;

        ((ToneSender)null).clearCommand();
        mainHandler.post(new WisePadDeviceUnpluggedTask(this));
    }

    /**
     * Tells the OTA controller about failures before posting the error task. COMM_ERROR,
     * CRC_ERROR, DEVICE_BUSY, INPUT_INVALID and UNKNOWN are sent with an empty message;
     * CMD_NOT_AVAILABLE and TIMEOUT are sent with a text. Each OTA call catches Throwable, so the
     * error task is posted for every code even if the OTA controller fails.
     */
    protected final void onError(ErrorCode2 errorState, String errorMessage)
    {
        Logger.debug("[WisePadController] [onError] errorState : " + errorState + ", errorMessage" + errorMessage);

        if(errorState == ErrorCode2.COMM_ERROR || errorState == ErrorCode2.CRC_ERROR||
            errorState == ErrorCode2.DEVICE_BUSY || errorState == ErrorCode2.INPUT_INVALID || errorState == ErrorCode2.UNKNOWN)
        {
            try
            {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
            }
            catch(Throwable t) {}
        }

        if(errorState == ErrorCode2.CMD_NOT_AVAILABLE)
        {
            try
            {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
            }
            catch(Throwable t) {}
        }
        
        if(errorState == ErrorCode2.TIMEOUT)
        {
            try
            {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
            }
            catch(Throwable t) {}
        }
        
        mainHandler.post(new WisePadErrorTask(this, errorState, errorMessage));
    }
    
    /**
     * Returns the single controller and creates it on the first call. A null listener is always
     * rejected. A null context is rejected only on the first call, because later calls keep the
     * original context and only replace the listener.
     */
    public static WisePadController getInstance(final Context context, final DeviceListener paramWisePadControllerListener)
    {
        Logger.debug("[WisePadController] [getInstance] context : " + context + ", listener : " + paramWisePadControllerListener);
        
        if(paramWisePadControllerListener == null)
        {
            throw new IllegalArgumentException("WisePadControllerListener cannot be null");
        }
        else 
        {
            if(instance == null)
            {
                if(context == null)
                {
                    throw new IllegalArgumentException("Context cannot be null");
                }
                
                // The constructor fills the static context, listener, dispatcher and link before
                // instance is assigned.
                instance = new WisePadController(context, paramWisePadControllerListener);
            }
            else 
            {
                listener = paramWisePadControllerListener;
            }
            
            return instance;
        }
    }
    
    /**
     * Requests device information. Like most commands below, it first defers to sessionHandler
     * when useSessionHandler is set. It then reports onAudioDeviceNotFound when the audio link is
     * active and HeadsetReceiver.isPlugged returns false, and only after that frames the command.
     */
    public final void getDeviceInfo()
    {
        Logger.debug("[WisePadController] [getDeviceInfo]");

        if(useSessionHandler)
        {
            sessionHandler.getDeviceInfo();
            return;
        }

        if(connectionState == ConnectionType.AUDIO && !HeadsetReceiver.isPlugged(null))
        {
            onAudioDeviceNotFound();
            return;
        }

        // The dispatcher's last command and the device-info flag are both reset before the frame
        // is sent.
        sequencer.resetLastCommand();
        deviceInfoRequested = false;
        sendFrame(new CommandFrame(C_GET_DEVICE_INFO, new byte[] { deviceVariant }));
    }

    /**
     * Validates and stages an amount for the next C_SET_AMOUNT frame. It returns false after
     * reporting an input error. It returns true once the amount is staged, and also when no audio
     * device is found.
     */
    public final boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType3 transactionType, CurrencyCharacter[] currencyCharacters)
    {
        Logger.debug("[WisePadController] [setAmount] amount : " + amount + ", cashbackAmount : " + cashbackAmount + ", currencyCode : " + currencyCode + ", transactionType : " + transactionType + ", currencyCharacters : " + currencyCharacters);
        // On the session path the values go into a table without the checks below.
        // TlvEncoder.toTransactionType converts the type, and a type that converts to null is
        // rejected.
        if(useSessionHandler)
        {
            Hashtable amountTableParams = new Hashtable();
            amountTableParams.put("amount", amount);
            amountTableParams.put("cashbackAmount", cashbackAmount);
            amountTableParams.put("currencyCode", currencyCode);

            TransactionType3 transactionType3 = TlvEncoder.toTransactionType(transactionType);
            if(transactionType3 == null)
            {
                onError(ErrorCode2.INPUT_INVALID, "");
                return false;
            }
            amountTableParams.put("transactionType", transactionType3);

            if(currencyCharacters != null)
            {
                amountTableParams.put("currencyCharacters", TlvEncoder.toCurrencyCharacters(currencyCharacters));
            }

            return sessionHandler.setAmount(amountTableParams);
        }

        // Returns true even though nothing is sent; the missing device is reported through
        // onAudioDeviceNotFound.
        if(connectionState == ConnectionType.AUDIO && !HeadsetReceiver.isPlugged(null))
        {
            onAudioDeviceNotFound();
            return true;
        }

        // A null or empty amount, and below a null or empty cashback, counts as "0".
        if((amount == null) || (amount.equals("")))
        {
            amount = "0";
        }

        if((cashbackAmount == null) || (cashbackAmount.equals("")))
        {
            cashbackAmount = "0";
        }

        // A decimal comma is accepted: "12,50" becomes "12.50" before the format check.
        amount = amount.replaceAll(",", ".");
        cashbackAmount = cashbackAmount.replaceAll(",", ".");

        // Short codes are zero-padded to four digits, so "5" becomes "0005", which matches the key
        // format of currencyDecimals.
        while(currencyCode.length() < 4)
        {
            currencyCode = "0" + currencyCode;
        }

        try
        {
            // The padded code must pack into exactly two bytes. Longer codes, and any exception
            // thrown by the conversion, are reported as INPUT_INVALID.
            if(HexUtil2.hexToBytes(currencyCode).length != 2)
            {
                onError(ErrorCode2.INPUT_INVALID, "");
                return false;
            }
        }
        catch(Exception e)
        {
            onError(ErrorCode2.INPUT_INVALID, "");
            return false;
        }

        if(transactionType == null)
        {
            onError(ErrorCode2.INPUT_INVALID, "");
            return false;
        }

        // Only codes found in currencyDecimals are accepted; any other code ends at the
        // INPUT_INVALID at the bottom of the method.
        if(currencyDecimals.containsKey(currencyCode))
        {
            int decimals = ((Integer)currencyDecimals.get(currencyCode)).intValue();

            if(currencyCharacters != null)
            {
                // When a currency-character array is given, it must hold 1 to 3 entries.
                if((currencyCharacters.length <= 0) || (currencyCharacters.length > 3))
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return false;
                }

            }

            String regex;
            if(decimals > 0)
            {
                // The pattern bounds both parts by the currency's decimals. With 2 decimals it is
                // \d{1,10}(\.\d{1,2})?, so "12.5" passes, while "12.505" or an 11-digit integer
                // part fails. With 0 decimals, any decimal point fails.
                regex = "\\d{1," + (12 - decimals) + "}(\\.\\d{1," + decimals + "})?";
            }
            else 
            {
                regex = "\\d{1,12}";
            }

            if(!Pattern.matches(regex, amount))
            {
                onError(ErrorCode2.INPUT_INVALID_FORMAT, "");
                return false;
            }

            // The strings have already matched the digit pattern, so parseDouble is only used for
            // the zero and sign checks that follow.
            double parsedAmount = Double.parseDouble(amount);
            if(!Pattern.matches(regex, cashbackAmount))
            {
                onError(ErrorCode2.INPUT_INVALID_FORMAT, "");
                return false;
            }

            double parsedCashbackAmount = Double.parseDouble(cashbackAmount);
            // GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need a positive amount and no
            // cashback, and CASHBACK needs positive cashback. Other types pass without these
            // checks.
            if((transactionType == TransactionType3.GOODS) || (transactionType == TransactionType3.SERVICES) || (transactionType == TransactionType3.TRANSFER) || (transactionType == TransactionType3.PAYMENT) || (transactionType == TransactionType3.REFUND))
            {
                if(parsedAmount <= 0.0D)
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return false;
                }
                if(parsedCashbackAmount > 0.0D)
                {
                    onError(ErrorCode2.CASHBACK_NOT_SUPPORTED, "");
                    return false;
                }
            }
            else if(transactionType == TransactionType3.CASHBACK)
            {
                if(parsedCashbackAmount <= 0.0D)
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return false;
                }
            }

            // Values that parse to zero are stored as "0".
            amountText = parsedAmount == 0.0D ? "0" : amount;
            cashbackText = parsedCashbackAmount == 0.0D ? "0" : cashbackAmount;

            CurrencyCharacter[] setAmountCurrencyChars = currencyCharacters;
            // The staged fields are written only after every check has passed, so a rejected call
            // leaves any earlier staged amount untouched.
            WisePadController.currencyCode = currencyCode;
            WisePadController.transactionType = transactionType;
            WisePadController.currencyCharacters = setAmountCurrencyChars;

            // If the device has already asked, the amount goes out now. Otherwise C_RESET_AMOUNT,
            // carrying deviceVariant, is sent, and the staged amount waits for onRequestSetAmount.
            if(amountRequested)
            {
                sendAmountData();
            }
            else 
            {
                sequencer.resetLastCommand();
                boolean result = sendFrame(new CommandFrame(C_RESET_AMOUNT, new byte[] { deviceVariant }));
                if(!result)
                {
                    onError(ErrorCode2.DEVICE_BUSY, "");
                }

            }

            return true;
        }

        onError(ErrorCode2.INPUT_INVALID, "");
        return false;
    }

    /**
     * Starts card detection. On the session path it always asks for swipe-or-insert mode.
     */
    public final void checkCard()
    {
        Logger.debug("[WisePadController] [checkCard]");
        if(useSessionHandler)
        {
            Hashtable checkCardTableParams = new Hashtable();
            checkCardTableParams.put("checkCardMode", SwipeMode.SWIPE_OR_INSERT);
            sessionHandler.checkCard(checkCardTableParams);
            return;
        }

        if(connectionState == ConnectionType.AUDIO && !HeadsetReceiver.isPlugged(null))
        {
            onAudioDeviceNotFound();
            return;
        }

        sequencer.resetLastCommand();
        boolean result = sendFrame(new CommandFrame(C_START_CHECK_CARD, new byte[] { deviceVariant }));
        if(!result)
        {
            onError(ErrorCode2.DEVICE_BUSY, "");
        }

    }

    public final void cancelCheckCard()
    {
        Logger.debug("[WisePadController] [cancelCheckCard]");
        if(useSessionHandler)
        {
            sessionHandler.cancelCheckCard();
            return;
        }

        if(connectionState == ConnectionType.AUDIO && !HeadsetReceiver.isPlugged(null))
        {
            onAudioDeviceNotFound();
            return;
        }

        sequencer.resetLastCommand();
        // Cancel carries no payload, not even deviceVariant. onFrameReceived turns the status
        // frames for code 126 into onReturnCancelCheckCardResult.
        boolean result = sendFrame(new CommandFrame(C_CANCEL_CHECK_CARD, null));
        if(!result)
        {
            onError(ErrorCode2.DEVICE_BUSY, "");
        }

    }

    /**
     * Starts an EMV transaction from a parameter table. With a session handler, the table is
     * re-keyed and its enum values are converted. Otherwise a C_START_EMV frame is built whose
     * form depends on the firmware version. Any invalid entry is reported as INPUT_INVALID, and
     * then nothing is sent.
     */
    public final void startEmv(Hashtable emvParams)
    {
        Logger.debug("[WisePadController] [startEmv] data : " + emvParams);
        if(useSessionHandler)
        {
            Hashtable emvTableParams = new Hashtable();
            StartMode emvOption;
            // emvOption may be missing (meaning START), a StartMode, or one of the strings "",
            // "START" or "START_WITH_FORCE_ONLINE"; anything else is rejected. The direct path
            // below repeats the same rule.
            if(emvParams.get("emvOption") == null)
            {
                emvOption = StartMode.START;
            }
            else if((emvParams.get("emvOption") instanceof StartMode))
            {
                emvOption = (StartMode)emvParams.get("emvOption");
            }
            else if((emvParams.get("emvOption") instanceof String))
            {
                if((emvParams.get("emvOption").equals("")) || (emvParams.get("emvOption").equals("START")))
                {
                    emvOption = StartMode.START;
                }
                else if(emvParams.get("emvOption").equals("START_WITH_FORCE_ONLINE"))
                {
                    emvOption = StartMode.START_WITH_FORCE_ONLINE;
                }
                else 
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
            }
            else 
            {
                onError(ErrorCode2.INPUT_INVALID, "");
                return;
            }

            // getEmvOptionMap turns the StartMode ordinal into 1 or 2, which selects the matching
            // StartMode2 value. A StartMode constant without a map entry reads 0 and is rejected.
            switch(WisePadController.getEmvOptionMap()[emvOption.ordinal()])
            {
            case 1:
                emvTableParams.put("emvOption", StartMode2.START);
                break;
            
            case 2:
                emvTableParams.put("emvOption", StartMode2.START_WITH_FORCE_ONLINE);
                break;
                
            default:
                onError(ErrorCode2.INPUT_INVALID, "");
                return;
            }
            
            // Plain entries are copied under the same key only when present, so absent keys stay
            // absent from the forwarded table.
            if(emvParams.containsKey("orderID"))
            {
                emvTableParams.put("orderID", emvParams.get("orderID"));
            }
            
            if(emvParams.containsKey("randomNumber"))
            {
                emvTableParams.put("randomNumber", emvParams.get("randomNumber"));
            }
            
            if(emvParams.containsKey("epbRandomNumber"))
            {
                emvTableParams.put("epbRandomNumber", emvParams.get("epbRandomNumber"));
            }
            
            if(emvParams.containsKey("checkCardTimeout"))
            {
                emvTableParams.put("checkCardTimeout", emvParams.get("checkCardTimeout"));
            }
            
            if(emvParams.containsKey("pinEntryTimeout"))
            {
                emvTableParams.put("pinEntryTimeout", emvParams.get("pinEntryTimeout"));
            }
            
            if(emvParams.containsKey("selectApplicationTimeout"))
            {
                emvTableParams.put("selectApplicationTimeout", emvParams.get("selectApplicationTimeout"));
            }
            
            if(emvParams.containsKey("setAmountTimeout"))
            {
                emvTableParams.put("setAmountTimeout", emvParams.get("setAmountTimeout"));
            }
            
            if(emvParams.containsKey("onlineProcessTimeout"))
            {
                emvTableParams.put("onlineProcessTimeout", emvParams.get("onlineProcessTimeout"));
            }
            
            if(emvParams.containsKey("finalConfirmTimeout"))
            {
                emvTableParams.put("finalConfirmTimeout", emvParams.get("finalConfirmTimeout"));
            }
            
            if(emvParams.containsKey("amount"))
            {
                emvTableParams.put("amount", emvParams.get("amount"));
            }
            
            if(emvParams.containsKey("cashbackAmount"))
            {
                emvTableParams.put("cashbackAmount", emvParams.get("cashbackAmount"));
            }
            
            if(emvParams.containsKey("currencyCode"))
            {
                emvTableParams.put("currencyCode", emvParams.get("currencyCode"));
            }

            if(emvParams.containsKey("currencyCharacters"))
            {
                Object paramsCurrencyCharacters;
                Object emvCurrencyCharacters = emvParams.get("currencyCharacters");
                // Currency characters must be a CurrencyCharacter array;
                // TlvEncoder.toCurrencyCharacters converts them for the session handler.
                if((emvCurrencyCharacters instanceof CurrencyCharacter[]))
                {
                    paramsCurrencyCharacters = TlvEncoder.toCurrencyCharacters((CurrencyCharacter[])emvCurrencyCharacters);
                }
                else 
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
                emvTableParams.put("currencyCharacters", paramsCurrencyCharacters);
            }
            
            if(emvParams.containsKey("encPinKey"))
            {
                emvTableParams.put("encPinKey", emvParams.get("encPinKey"));
            }
            
            if(emvParams.containsKey("encDataKey"))
            {
                emvTableParams.put("encDataKey", emvParams.get("encDataKey"));
            }
            
            if(emvParams.containsKey("encMacKey"))
            {
                emvTableParams.put("encMacKey", emvParams.get("encMacKey"));
            }

            if(emvParams.containsKey("transactionType"))
            {
                TransactionType3 transactionType = null;

                try
                {
                    // A value of the wrong type fails this cast with ClassCastException, which the
                    // catch reports as INPUT_INVALID.
                    transactionType = (TransactionType3)emvParams.get("transactionType");
                }
                catch(Exception e)
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }

                TransactionType3 transactionType3 = TlvEncoder.toTransactionType(transactionType);
                if(transactionType3 == null)
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
                emvTableParams.put("transactionType", transactionType3);
            }
            
            if(emvParams.containsKey("terminalTime"))
            {
                emvTableParams.put("terminalTime", emvParams.get("terminalTime"));
            }
            
            if(emvParams.containsKey("checkCardMode"))
            {
                CardEntryMode checkCardMode = null;

                try
                {
                    checkCardMode = (CardEntryMode)emvParams.get("checkCardMode");
                }
                catch(Exception e)
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }

                // The card mode is converted to SwipeMode. When it is absent, the session path
                // defaults to INSERT, unlike checkCard's SWIPE_OR_INSERT.
                SwipeMode swipeMode = TlvEncoder.toSwipeMode(checkCardMode);
                if(swipeMode == null)
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
                emvTableParams.put("checkCardMode", swipeMode);
            }
            else
            {
                emvTableParams.put("checkCardMode", SwipeMode.INSERT);
            }
            
            if(emvParams.containsKey("enableDisplayText"))
            {
                emvTableParams.put("enableDisplayText", emvParams.get("enableDisplayText"));
            }
            
            if(emvParams.containsKey("systemRef"))
            {
                emvTableParams.put("systemRef", emvParams.get("systemRef"));
            }
            
            if(emvParams.containsKey("transactionNo"))
            {
                emvTableParams.put("transactionNo", emvParams.get("transactionNo"));
            }
            
            if(emvParams.containsKey("transactionDate"))
            {
                emvTableParams.put("transactionDate", emvParams.get("transactionDate"));
            }
            
            if(emvParams.containsKey("voidType"))
            {
                emvTableParams.put("voidType", emvParams.get("voidType"));
            }
            
            if(emvParams.containsKey("authCode"))
            {
                emvTableParams.put("authCode", emvParams.get("authCode"));
            }
            
            sessionHandler.startEmv(emvTableParams);
            return;
        }

        // The direct path runs unless the audio link is active with nothing plugged in; in that
        // case onAudioDeviceNotFound is reported at the end.
        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            sequencer.resetLastCommand();
            StartMode emvOption;
            if(emvParams.get("emvOption") == null)
            {
                emvOption = StartMode.START;
            }
            else if((emvParams.get("emvOption") instanceof StartMode))
            {
                emvOption = (StartMode)emvParams.get("emvOption");
            }
            else if((emvParams.get("emvOption") instanceof String))
            {
                if((emvParams.get("emvOption").equals("")) || (emvParams.get("emvOption").equals("START")))
                {
                    emvOption = StartMode.START;
                }
                else if(emvParams.get("emvOption").equals("START_WITH_FORCE_ONLINE"))
                {
                    emvOption = StartMode.START_WITH_FORCE_ONLINE;
                }
                else 
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
            }
            else 
            {
                onError(ErrorCode2.INPUT_INVALID, "");
                return;
            }
            
            boolean result;
            // Firmware from version 03 38 on accepts the TLV-encoded options
            if(compareBytes(firmwareVersionBytes, HexUtil2.hexToBytes("0338")) >= 0)
            {
                String dataString = "";
                // The TLV string always starts with tag DF39 carrying 100. Every optional entry
                // present in emvParams is then appended as its own TLV, in the order below.
                dataString += TlvEncoder.toTlv(Integer.valueOf(100), "DF39");
                String data;
                try
                {
                    String checkCardTagString;
                    Object checkCardTimeouts = emvParams.get("checkCardTimeout");
                    if(checkCardTimeouts != null)
                    {
                        // TlvEncoder.toTlv returns null for a value it cannot encode. Each entry
                        // checks for this and aborts the whole call with INPUT_INVALID.
                        checkCardTagString = TlvEncoder.toTlv(checkCardTimeouts, "DF60");
                        if(checkCardTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += checkCardTagString;
                    }
                    
                    Object pinentryTimeouts = emvParams.get("pinEntryTimeout");
                    if(pinentryTimeouts != null)
                    {
                        String pinEntryTagString = TlvEncoder.toTlv(pinentryTimeouts, "DF61");
                        if(pinEntryTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += pinEntryTagString;
                    }
                    
                    Object selectAppTimeouts = emvParams.get("selectApplicationTimeout");
                    if(selectAppTimeouts != null)
                    {
                        String selectAppTagString = TlvEncoder.toTlv(selectAppTimeouts, "DF64");
                        if(selectAppTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += selectAppTagString;
                    }
                    
                    Object setAmountTimeouts = emvParams.get("setAmountTimeout");
                    if(setAmountTimeouts != null)
                    {
                        String setAmountTagString = TlvEncoder.toTlv(setAmountTimeouts, "DF65");
                        if(setAmountTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += setAmountTagString;
                    }
                    
                    Object onlineProcessTimeoutTimeouts = emvParams.get("onlineProcessTimeout");
                    if(onlineProcessTimeoutTimeouts != null)
                    {
                        String onlineProcessTimeoutTagString = TlvEncoder.toTlv(onlineProcessTimeoutTimeouts, "DF67");
                        if(onlineProcessTimeoutTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += onlineProcessTimeoutTagString;
                    }
                    
                    Object finalConfirmTimeouts = emvParams.get("finalConfirmTimeout");
                    if(finalConfirmTimeouts != null)
                    {
                        String finalConfirmTimeoutTagString = TlvEncoder.toTlv(finalConfirmTimeouts, "DF68");
                        if(finalConfirmTimeoutTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += finalConfirmTimeoutTagString;
                    }
                    
                    Object systemRef = emvParams.get("systemRef");
                    if(systemRef != null)
                    {
                        String systemRefTagString = TlvEncoder.toTlv(systemRef, "DF8236");
                        if(systemRefTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        // Besides encoding, some entries need a fixed string length: systemRef 24
                        // characters, transactionDate 4 and authCode 12. The String cast throws
                        // for other types, and the catch below turns that into INPUT_INVALID.
                        if(((String)systemRef).length() != 24)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += systemRefTagString;
                    }
                    
                    Object transactionNo = emvParams.get("transactionNo");
                    if(transactionNo != null)
                    {
                        String transactionNoTagString = TlvEncoder.toTlv(transactionNo, "DF826C");
                        if(transactionNoTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += transactionNoTagString;
                    }
                    
                    Object transDate = emvParams.get("transactionDate");
                    if(transDate != null)
                    {
                        String transDateTagString = TlvEncoder.toTlv(transDate, "DF826D");
                        if(transDateTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        if(((String)transDate).length() != 4)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += transDateTagString;
                    }
                    
                    Object voidType = emvParams.get("voidType");
                    if(voidType != null)
                    {
                        String voidTypeTagString = TlvEncoder.toTlv(voidType, "DF8234");
                        if(voidTypeTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += voidTypeTagString;
                    }
                    
                    Object authCode = emvParams.get("authCode");
                    if(authCode != null)
                    {
                        String authCodeTagString = TlvEncoder.toTlv(authCode, "DF8235");
                        if(authCodeTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        if(((String)authCode).length() != 12)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += authCodeTagString;
                    }
                    
                    Object checkCardMode = emvParams.get("checkCardMode");
                    if(checkCardMode != null)
                    {
                        String checkCardModeTagString = TlvEncoder.toTlv(checkCardMode, "DF0E");
                        if(checkCardModeTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += checkCardModeTagString;
                    }
                    
                    Object amount = emvParams.get("amount");
                    Object cashbackAmount = emvParams.get("cashbackAmount");
                    // Amount and cashback are encoded together by amountToTlv, along with the
                    // currency code and transaction type, and only when at least one of the two is
                    // present.
                    if((amount != null) || (cashbackAmount != null))
                    {
                        String amountTagString = TlvEncoder.amountToTlv(amount, cashbackAmount, emvParams.get("currencyCode"), emvParams.get("transactionType"));
                        if(amountTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += amountTagString;
                    }
                    
                    Object currencyCharacters = emvParams.get("currencyCharacters");
                    if(currencyCharacters != null)
                    {
                        String currencyCharactersTagString = TlvEncoder.toTlv(currencyCharacters, "DF32");
                        if(currencyCharactersTagString == null)
                        {
                            onError(ErrorCode2.INPUT_INVALID, "");
                            return;
                        }
                        dataString += currencyCharactersTagString;
                    }
                    
                    data = dataString;
                }
                catch(Exception e)
                {
                    // Any exception while encoding, such as a failed String cast, aborts with
                    // INPUT_INVALID before anything is sent.
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
                
                // Payload layout: byte 0 is deviceVariant, byte 1 is the mode, and the TLV bytes
                // follow from byte 2. For example, 10 TLV bytes give a 12-byte payload.
                byte[] dataBytes = TlvEncoder.hexToBytes(data);
                byte[] commandData = new byte[2 + dataBytes.length];
                System.arraycopy(dataBytes, 0, commandData, 2, dataBytes.length);
                commandData[0] = deviceVariant;

                // The mode byte is 0 for START and 1 for START_WITH_FORCE_ONLINE; it is the only
                // difference between the two sends.
                if(emvOption == StartMode.START)
                {
                    commandData[1] = 0;
                    result = sendFrame(new CommandFrame(C_START_EMV, commandData));
                }
                else if(emvOption == StartMode.START_WITH_FORCE_ONLINE)
                {
                    commandData[1] = 1;
                    result = sendFrame(new CommandFrame(C_START_EMV, commandData));
                }
                else
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
            }
            else
            {
                // Older firmware, or an unknown version, receives only deviceVariant and the mode
                // byte. Timeouts, amounts and the other entries in emvParams are not sent.
                if(emvOption == StartMode.START)
                {
                    result = sendFrame(new CommandFrame(C_START_EMV, new byte[] { deviceVariant, 0 }));
                }
                else if(emvOption == StartMode.START_WITH_FORCE_ONLINE)
                {
                    result = sendFrame(new CommandFrame(C_START_EMV, new byte[] { deviceVariant, 1 }));
                }
                else
                {
                    onError(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
            }
            
            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
                return;
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }

    /**
     * Answers the device's application-selection request.
     */
    public final void selectApplication(int index)
    {
        Logger.debug("[WisePadController] [selectApplication] index : " + index);

        if(useSessionHandler)
        {
            sessionHandler.selectApplication(index);
            return;
        }

        if(connectionState == ConnectionType.AUDIO && !HeadsetReceiver.isPlugged(null))
        {
            onAudioDeviceNotFound();
            return;
        }

        // The index must be below the size of the last list from onRequestSelectApplication. An
        // out-of-range index reports INPUT_OUT_OF_RANGE and then cancels the selection.
        if((index < 0) || (index >= s_appCount))
        {
            onError(ErrorCode2.INPUT_OUT_OF_RANGE, "");
            cancelSelectApplication();
            return;
        }

        // The wire index is 1-based, because 0 is the cancel value used by
        // cancelSelectApplication: index 0 is sent as 1, and index 2 as 3.
        byte parsedIndex = (byte)(index + 1);
        boolean result = sendFrame(new CommandFrame(C_APPLICATION_SELECTION, new byte[] { parsedIndex }));

        if(!result)
        {
            onError(ErrorCode2.DEVICE_BUSY, "");
        }
    }

    public final void cancelSelectApplication()
    {
        Logger.debug("[WisePadController] [cancelSelectApplication]");

        if(useSessionHandler)
        {
            sessionHandler.cancelSelectApplication();
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            // A single zero byte is the cancel value for C_APPLICATION_SELECTION.
            boolean result = sendFrame(new CommandFrame(C_APPLICATION_SELECTION, new byte[1]));

            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }

    public final void sendServerConnectivity(boolean isConnected)
    {
        Logger.debug("[WisePadController] [sendServerConnectivity] isConnected : " + isConnected);
        // On the session path this command is not forwarded; the method returns without sending
        // anything.
        if(useSessionHandler)
        {
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            // Connected is sent as 0x00 and not connected as 0x01.
            boolean result = sendFrame(new CommandFrame(C_SEND_SERVER_CONNECTIVITY, new byte[] { (byte) (isConnected ? 0x00 : 0x01) }));

            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }

    public final void sendOnlineProcessResult(String tlvData)
    {
        Logger.debug("[WisePadController] [sendOnlineProcessResult] tlv : " + tlvData);
        if(useSessionHandler)
        {
            sessionHandler.sendOnlineProcessResult(tlvData);
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            boolean result;
            // A non-null TLV string is converted from hex text by HexUtil2.hexToBytes; null sends
            // the command with no payload.
            if(tlvData != null)
            {
                result = sendFrame(new CommandFrame(C_SEND_ONLINE_PROCESS_RESULT, HexUtil2.hexToBytes(tlvData)));
            }
            else
            {
                result = sendFrame(new CommandFrame(C_SEND_ONLINE_PROCESS_RESULT, null));
            }

            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }

    /**
     * Sends the terminal time as six bytes.
     */
    public final void sendTerminalTime(String terminalTime)
    {
        Logger.debug("[WisePadController] [sendTerminalTime] terminalTime : " + terminalTime);
        if(useSessionHandler)
        {
            sessionHandler.sendTerminalTime(terminalTime);
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            // Exactly 12 characters are required; any other length is INPUT_INVALID_FORMAT.
            if(terminalTime.length() != 12)
            {
                onError(ErrorCode2.INPUT_INVALID_FORMAT, "");
                return;
            }

            byte[] terminalBytes;
            try
            {
                terminalBytes = new byte[terminalTime.length() / 2];

                for(int i = 0; i < terminalTime.length() - 1; i += 2)
                {
                    // Each two-character pair is parsed as a decimal number, not as hex, and
                    // stored as one byte: "012345678901" gives 1, 23, 45, 67, 89, 1. A pair that
                    // is not a number throws and is reported as INPUT_INVALID_FORMAT.
                    int byteValue = Integer.parseInt(terminalTime.substring(i, i + 2));
                    terminalBytes[i / 2] = (byte)byteValue;
                }
            }
            catch(Exception e)
            {
                onError(ErrorCode2.INPUT_INVALID_FORMAT, "");
                return;
            }

            boolean result = sendFrame(new CommandFrame(C_SEND_TERMINAL_TIME, terminalBytes));

            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }

    public final void sendFinalConfirmResult(boolean isConfirmed)
    {
        Logger.debug("[WisePadController] [sendFinalConfirmResult] isConfirmed : " + isConfirmed);
        if(useSessionHandler)
        {
            sessionHandler.sendFinalConfirmResult(isConfirmed);
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            boolean result;
            // Confirmation is encoded as 0x00 and refusal as 0x01, the same convention that
            // sendVerifyIdResult uses.
            if(isConfirmed)
            {
                result = sendFrame(new CommandFrame(C_SEND_FINAL_CONFIRM_RESULT, new byte[1]));
            }
            else
            {
                byte[] responseData = new byte[] { 0x01 };
                result = sendFrame(new CommandFrame(C_SEND_FINAL_CONFIRM_RESULT, responseData));
            }

            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }

        }
        else
        {
            onAudioDeviceNotFound();
        }

    }

    public final void sendVerifyIdResult(boolean isSuccess)
    {
        Logger.debug("[WisePadController] [sendVerifyIDResult] isSuccess : " + isSuccess);
        if(useSessionHandler)
        {
            sessionHandler.sendVerifyIdResult(isSuccess);
            return;
        }

        if(connectionState != ConnectionType.AUDIO || HeadsetReceiver.isPlugged(null))
        {
            boolean result;
            if(isSuccess)
            {
                result = sendFrame(new CommandFrame(C_SEND_VERIFY_ID_RESULT, new byte[1]));
            }
            else
            {
                byte[] responseData = new byte[] { 0x01 };
                result = sendFrame(new CommandFrame(C_SEND_VERIFY_ID_RESULT, responseData));
            }

            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }
    
    public final void getEmvCardNumber()
    {
        Logger.debug("[WisePadController] [getEmvCardNumber]");

        if(useSessionHandler)
        {
            sessionHandler.getEmvCardNumber();
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            sequencer.resetLastCommand();
            boolean result = sendFrame(new CommandFrame(C_GET_EMV_CARD_NUMBER, new byte[] { deviceVariant }));
            if(!result)
            {
                onError(ErrorCode2.DEVICE_BUSY, "");
            }
            else
            {
                // The flag is set only after a successful send, so a busy device does not route a
                // later card-data result to MaskedPanTask.
                cardNumberRequested = true;
            }
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }
    
    public final void encryptData(String data)
    {
        Logger.debug("[WisePadController] [encryptData]");
        if(useSessionHandler)
        {
            Hashtable encryptDataTableParams = new Hashtable();
            encryptDataTableParams.put("data", data);
            sessionHandler.encryptData(encryptDataTableParams);
            return;
        }

        if((connectionState != ConnectionType.AUDIO) || (HeadsetReceiver.isPlugged(null)))
        {
            sequencer.resetLastCommand();

            // The hex string length must be a multiple of 16: 32 characters are accepted and 30
            // are rejected. The dispatcher's last command has already been reset at this point,
            // even when the input is rejected.
            if(data.length() % 16 != 0)
            {
                onError(ErrorCode2.INPUT_INVALID, "");
                return;
            }

            // Stores the converted bytes, starts at chunk 0, and lets sendNextChunk send the first
            // chunk.
            pendingSendData = HexUtil2.hexToBytes(data);
            sendOffset = 0;

            sendNextChunk();
        }
        else
        {
            onAudioDeviceNotFound();
        }
    }
    
    public static ConnectionType getState()
    {
        return connectionState;
    }

    /**
     * Starts a Bluetooth v2 connection, but only from NONE. The state is switched to BLUETOOTH_2
     * before startBtV2, so code reached from startBtV2 already sees it. Every other state reports
     * an error and leaves the link untouched.
     */
    public final void connectBtV2(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket)
    {
        Logger.trace("[WisePadController] [internalFunction1] bluetoothDevice : " + bluetoothDevice + ", bluetoothSocket : " + bluetoothSocket);
        
        if(connectionState == ConnectionType.NONE)
        {
            connectionState = ConnectionType.BLUETOOTH_2;
            bluetoothLink.startBtV2(bluetoothDevice, bluetoothSocket);
            return;
        }
        else if(connectionState == ConnectionType.AUDIO)
        {
            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            return;
        }
        else if(connectionState == ConnectionType.BLUETOOTH_2)
        {
            onError(ErrorCode2.BTV2_ALREADY_STARTED, "");
            return;
        }
        else if(connectionState == ConnectionType.BLUETOOTH_4)
        {
            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            return;
        }
        else if(connectionState == ConnectionType.SERIAL)
        {
            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            return;
        }
    }

    /**
     * Starts a Bluetooth LE connection from NONE when the platform is at API level 18 or later and
     * reports the android.hardware.bluetooth_le feature. Otherwise it raises BTV4_NOT_SUPPORTED,
     * and the state stays NONE.
     */
    public final void connectBtV4(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, PipedBuffer myPipedInputStream, Object lock)
    {
        Logger.trace("[WisePadController] [internalFunction2] bluetoothGatt : " + bluetoothGatt + ", bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + ", myPipedInputStream : " + myPipedInputStream + ", lock : " + lock);
        
        if(connectionState == ConnectionType.NONE)
        {
            if((Build.VERSION.SDK_INT >= 18) && (context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")))
            {
                connectionState = ConnectionType.BLUETOOTH_4;
                bluetoothLink.startBtV4(bluetoothGatt, bluetoothGattCharacteristic, myPipedInputStream, lock);
                return;
            }

            onError(ErrorCode2.BTV4_NOT_SUPPORTED, "");
            return;
        }
        else if(connectionState == ConnectionType.AUDIO)
        {
            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            return;
        }
        else if(connectionState == ConnectionType.BLUETOOTH_2)
        {
            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            return;
        }
        else if(connectionState == ConnectionType.BLUETOOTH_4)
        {
            onError(ErrorCode2.BTV4_ALREADY_STARTED, "");
            return;
        }
        else if(connectionState == ConnectionType.SERIAL)
        {
            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            return;
        }
    }
    
    public static Hashtable parseTlv(String data)
    {
        return TlvDecoder.decode(data);
    }
    
    /**
     * Closes the active Bluetooth link and returns the state to NONE. Bluetooth v2 and Bluetooth
     * LE links are stopped, with the session handler told first when delegation is on. Audio and
     * serial links report INVALID_FUNCTION_IN_CURRENT_MODE, and NONE reports
     * COMM_LINK_UNINITIALIZED.
     */
    public final void disconnect()
    {
        Logger.debug("[WisePadController] [disconnect]");
        
        if(connectionState == ConnectionType.BLUETOOTH_2)
        {
            if(connectionState == ConnectionType.BLUETOOTH_2)
            {
                if(useSessionHandler)
                {
                    sessionHandler.disconnectBtV2();
                }
                // The state is reset only after stopBtV2 returns.
                bluetoothLink.stopBtV2();
                connectionState = ConnectionType.NONE;
            }
            else if(connectionState == ConnectionType.AUDIO)
            {
                    onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            }
            else if(connectionState == ConnectionType.BLUETOOTH_4)
            {
                    onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            }
            else if(connectionState == ConnectionType.SERIAL)
            {
                    onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
            }
            else
            {
                    onError(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
                return;
            }
        }
        else
        {
            if(connectionState == ConnectionType.AUDIO)
            {
                onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
                return;
            }
            
            if(connectionState == ConnectionType.BLUETOOTH_4)
            {
                // Bluetooth LE is stopped only when the same platform checks as in connectBtV4
                // pass.
                if(Build.VERSION.SDK_INT >= 18 && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
                {
                    if(connectionState == ConnectionType.BLUETOOTH_4)
                    {
                        if (Build.VERSION.SDK_INT >= 18 && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
                        {
                            if(useSessionHandler)
                            {
                                sessionHandler.disconnectBtV4();
                            }
                            
                            bluetoothLink.stopBtV4();
                            
                            connectionState = ConnectionType.NONE;
                            
                            return;
                        }
                        
                        onError(ErrorCode2.BTV4_NOT_SUPPORTED, "");
                        
                        return;
                    }
                    else if(connectionState == ConnectionType.AUDIO)
                    {
                            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
                    }
                    else if(connectionState == ConnectionType.BLUETOOTH_2)
                    {
                            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
                    }
                    else if(connectionState == ConnectionType.SERIAL)
                    {
                            onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
                    }
                    else
                    {
                            onError(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
                        return;
                    }
                }
            }
            else
            {
                if(connectionState == ConnectionType.SERIAL)
                {
                    onError(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
                    return;
                }
                
                onError(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
                return;
            }
        }
    }

    /**
     * Cached map from StartMode ordinal to switch-case number, built on first use by
     * getEmvOptionMap.
     */
    private static int[] emvOptionOrdinalMap = null;
    /**
     * Runs once when the class loads: it picks maxAmount and deviceVariant from Build.MODEL and
     * fills currencyDecimals.
     */
    static
    {
        // Exact, case-insensitive matches against Build.MODEL. This list decides only the lowest
        // bit of deviceVariant below.
        boolean isMB860 = (android.os.Build.MODEL.equalsIgnoreCase("mb860")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("droid2")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-P920")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("DROIDX")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MB525")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ME722")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MT870")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("XT800")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("XT882")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ME600")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HTC T528w")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("milestone")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MB855")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("DROID RAZR HD")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MT680")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("GT-P3110")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("XT702")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ST25i")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Q10")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ME525+")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MB612")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("XT1058")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("DROID Pro")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("DROID X2")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Motorola Electrify")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MT620"));
        // Models in this list get maxAmount 2000. This list is checked before the next one, so a
        // model in both gets 2000.
        boolean isMainAudio2048bitRSAKey = (android.os.Build.MODEL.equalsIgnoreCase("L39H")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("C6902")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("C6903")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("C6906")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("GT-I8268")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("vivo S3")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("G17")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("GHONG W100")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A65")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A366t")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A520")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A500")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("XT390")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("VS930 4G")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("GT-S6102")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("SCH-R680")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MT620")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Huawei-M835")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("VS840 4G")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-LS840")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-P999")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("SCH-I200")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("SGH-T769")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8950")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("YUSUN--W 800")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ZTE-T U830")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("IM-A850K"));
        // Mostly exact matches, but the last entries test whether the upper-cased model contains
        // the text, so any model string containing one of those texts also matches.
        boolean isEncryption512SDKIssued = (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A360")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A690")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A789")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A798T")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo S720")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo S880")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Nexus One")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HTC One X")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HTC X920e")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("TOOKY T1982")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("TOOKY T85")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Hyundai H6")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8951")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("R801")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("XT800")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MI 1SC")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MI-One Plus")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MI 2")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("MI 2S")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-LS970")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-E975")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ST25i")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LT22i")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("K-Touch W619")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("U705T")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HTC One X+")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("C771")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("ADR6400L")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("VS920 4G")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-E739")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("LG-MS840")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("7260A")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo P700i")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("R811")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("GT-I9082i")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("R821T")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("2013022")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("Lenovo A750")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("H30-T00")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("HTC S720t")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("GT-I9082")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("S36h")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("SM-N9009")) || 
                (android.os.Build.MODEL.equalsIgnoreCase("SM-N9005")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("GT-I9300")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("GT-I9305")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SHV-E210")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SGH-T999")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SGH-I747")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SCH-R530")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SCH-I535")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SPH-L710")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("GT-I9308")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SCH-I939")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SGH-N064")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SC-06D")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SGH-N035")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SC-03E")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SCH-J021")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SCL21")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("GT-P7500")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("GT-P7510")) || 
                (android.os.Build.MODEL.toUpperCase(java.util.Locale.ENGLISH).contains("SCH-I905"));
        
        // Every model falls into one of three tiers: 2000, 4000, or the default 7350.
        if(isMainAudio2048bitRSAKey)
        {
            maxAmount = 2000;
        }
        else if(isEncryption512SDKIssued)
        {
            maxAmount = 4000;
        }
        else
        {
            maxAmount = 7350;
        }
        
        // deviceVariant combines the tier with the first list. The tiers give 2, 0 and 16, and
        // membership of the first list adds 1, giving 3, 1 and 17. A model in no list gets 16.
        if(isMB860)
        {
            if(maxAmount == 2000)
            {
                deviceVariant = 3;
            }
            else if(maxAmount == 4000)
            {
                deviceVariant = 1;
            }
            else
            {
                deviceVariant = 17;
            }
        }
        else
        {
            if(maxAmount == 2000)
            {
                deviceVariant = 2;
            }
            else if(maxAmount == 4000)
            {
                deviceVariant = 0;
            }
            else
            {
                deviceVariant = 16;
            }
        }

        // Keys are four-digit zero-padded codes, matching the padding setAmount applies. This
        // group has 0 decimals, so setAmount accepts whole numbers of 1 to 12 digits for them.
        currencyDecimals.put("0108", Integer.valueOf(0));
        currencyDecimals.put("0152", Integer.valueOf(0));
        currencyDecimals.put("0174", Integer.valueOf(0));
        currencyDecimals.put("0262", Integer.valueOf(0));
        currencyDecimals.put("0324", Integer.valueOf(0));
        currencyDecimals.put("0352", Integer.valueOf(0));
        currencyDecimals.put("0392", Integer.valueOf(0));
        currencyDecimals.put("0410", Integer.valueOf(0));
        currencyDecimals.put("0548", Integer.valueOf(0));
        currencyDecimals.put("0600", Integer.valueOf(0));
        currencyDecimals.put("0646", Integer.valueOf(0));
        currencyDecimals.put("0704", Integer.valueOf(0));
        currencyDecimals.put("0800", Integer.valueOf(0));
        currencyDecimals.put("0940", Integer.valueOf(0));
        currencyDecimals.put("0950", Integer.valueOf(0));
        currencyDecimals.put("0952", Integer.valueOf(0));
        currencyDecimals.put("0953", Integer.valueOf(0));
        currencyDecimals.put("0974", Integer.valueOf(0));
        currencyDecimals.put("0990", Integer.valueOf(0));
        // Codes with 2 decimals accept up to 10 integer digits and up to 2 fraction digits.
        currencyDecimals.put("0008", Integer.valueOf(2));
        currencyDecimals.put("0012", Integer.valueOf(2));
        currencyDecimals.put("0032", Integer.valueOf(2));
        currencyDecimals.put("0036", Integer.valueOf(2));
        currencyDecimals.put("0044", Integer.valueOf(2));
        currencyDecimals.put("0050", Integer.valueOf(2));
        currencyDecimals.put("0051", Integer.valueOf(2));
        currencyDecimals.put("0052", Integer.valueOf(2));
        currencyDecimals.put("0060", Integer.valueOf(2));
        currencyDecimals.put("0064", Integer.valueOf(2));
        currencyDecimals.put("0068", Integer.valueOf(2));
        currencyDecimals.put("0072", Integer.valueOf(2));
        currencyDecimals.put("0084", Integer.valueOf(2));
        currencyDecimals.put("0090", Integer.valueOf(2));
        currencyDecimals.put("0096", Integer.valueOf(2));
        currencyDecimals.put("0104", Integer.valueOf(2));
        currencyDecimals.put("0116", Integer.valueOf(2));
        currencyDecimals.put("0124", Integer.valueOf(2));
        currencyDecimals.put("0132", Integer.valueOf(2));
        currencyDecimals.put("0136", Integer.valueOf(2));
        currencyDecimals.put("0144", Integer.valueOf(2));
        currencyDecimals.put("0156", Integer.valueOf(2));
        currencyDecimals.put("0170", Integer.valueOf(2));
        currencyDecimals.put("0188", Integer.valueOf(2));
        currencyDecimals.put("0191", Integer.valueOf(2));
        currencyDecimals.put("0192", Integer.valueOf(2));
        currencyDecimals.put("0203", Integer.valueOf(2));
        currencyDecimals.put("0208", Integer.valueOf(2));
        currencyDecimals.put("0214", Integer.valueOf(2));
        currencyDecimals.put("0222", Integer.valueOf(2));
        currencyDecimals.put("0230", Integer.valueOf(2));
        currencyDecimals.put("0232", Integer.valueOf(2));
        currencyDecimals.put("0238", Integer.valueOf(2));
        currencyDecimals.put("0242", Integer.valueOf(2));
        currencyDecimals.put("0270", Integer.valueOf(2));
        currencyDecimals.put("0292", Integer.valueOf(2));
        currencyDecimals.put("0320", Integer.valueOf(2));
        currencyDecimals.put("0328", Integer.valueOf(2));
        currencyDecimals.put("0332", Integer.valueOf(2));
        currencyDecimals.put("0340", Integer.valueOf(2));
        currencyDecimals.put("0344", Integer.valueOf(2));
        currencyDecimals.put("0348", Integer.valueOf(2));
        currencyDecimals.put("0356", Integer.valueOf(2));
        currencyDecimals.put("0360", Integer.valueOf(2));
        currencyDecimals.put("0364", Integer.valueOf(2));
        currencyDecimals.put("0376", Integer.valueOf(2));
        currencyDecimals.put("0388", Integer.valueOf(2));
        currencyDecimals.put("0398", Integer.valueOf(2));
        currencyDecimals.put("0404", Integer.valueOf(2));
        currencyDecimals.put("0408", Integer.valueOf(2));
        currencyDecimals.put("0417", Integer.valueOf(2));
        currencyDecimals.put("0418", Integer.valueOf(2));
        currencyDecimals.put("0422", Integer.valueOf(2));
        currencyDecimals.put("0426", Integer.valueOf(2));
        currencyDecimals.put("0428", Integer.valueOf(2));
        currencyDecimals.put("0430", Integer.valueOf(2));
        currencyDecimals.put("0440", Integer.valueOf(2));
        currencyDecimals.put("0446", Integer.valueOf(2));
        currencyDecimals.put("0454", Integer.valueOf(2));
        currencyDecimals.put("0458", Integer.valueOf(2));
        currencyDecimals.put("0462", Integer.valueOf(2));
        currencyDecimals.put("0478", Integer.valueOf(2));
        currencyDecimals.put("0480", Integer.valueOf(2));
        currencyDecimals.put("0484", Integer.valueOf(2));
        currencyDecimals.put("0496", Integer.valueOf(2));
        currencyDecimals.put("0498", Integer.valueOf(2));
        currencyDecimals.put("0504", Integer.valueOf(2));
        currencyDecimals.put("0516", Integer.valueOf(2));
        currencyDecimals.put("0524", Integer.valueOf(2));
        currencyDecimals.put("0532", Integer.valueOf(2));
        currencyDecimals.put("0533", Integer.valueOf(2));
        currencyDecimals.put("0554", Integer.valueOf(2));
        currencyDecimals.put("0558", Integer.valueOf(2));
        currencyDecimals.put("0566", Integer.valueOf(2));
        currencyDecimals.put("0578", Integer.valueOf(2));
        currencyDecimals.put("0586", Integer.valueOf(2));
        currencyDecimals.put("0590", Integer.valueOf(2));
        currencyDecimals.put("0598", Integer.valueOf(2));
        currencyDecimals.put("0604", Integer.valueOf(2));
        currencyDecimals.put("0608", Integer.valueOf(2));
        currencyDecimals.put("0634", Integer.valueOf(2));
        currencyDecimals.put("0643", Integer.valueOf(2));
        currencyDecimals.put("0654", Integer.valueOf(2));
        currencyDecimals.put("0678", Integer.valueOf(2));
        currencyDecimals.put("0682", Integer.valueOf(2));
        currencyDecimals.put("0690", Integer.valueOf(2));
        currencyDecimals.put("0694", Integer.valueOf(2));
        currencyDecimals.put("0702", Integer.valueOf(2));
        currencyDecimals.put("0706", Integer.valueOf(2));
        currencyDecimals.put("0710", Integer.valueOf(2));
        currencyDecimals.put("0728", Integer.valueOf(2));
        currencyDecimals.put("0748", Integer.valueOf(2));
        currencyDecimals.put("0752", Integer.valueOf(2));
        currencyDecimals.put("0756", Integer.valueOf(2));
        currencyDecimals.put("0760", Integer.valueOf(2));
        currencyDecimals.put("0764", Integer.valueOf(2));
        currencyDecimals.put("0776", Integer.valueOf(2));
        currencyDecimals.put("0780", Integer.valueOf(2));
        currencyDecimals.put("0784", Integer.valueOf(2));
        currencyDecimals.put("0807", Integer.valueOf(2));
        currencyDecimals.put("0818", Integer.valueOf(2));
        currencyDecimals.put("0826", Integer.valueOf(2));
        currencyDecimals.put("0834", Integer.valueOf(2));
        currencyDecimals.put("0840", Integer.valueOf(2));
        currencyDecimals.put("0858", Integer.valueOf(2));
        currencyDecimals.put("0860", Integer.valueOf(2));
        currencyDecimals.put("0882", Integer.valueOf(2));
        currencyDecimals.put("0886", Integer.valueOf(2));
        currencyDecimals.put("0901", Integer.valueOf(2));
        currencyDecimals.put("0931", Integer.valueOf(2));
        currencyDecimals.put("0932", Integer.valueOf(2));
        currencyDecimals.put("0934", Integer.valueOf(2));
        currencyDecimals.put("0936", Integer.valueOf(2));
        currencyDecimals.put("0937", Integer.valueOf(2));
        currencyDecimals.put("0938", Integer.valueOf(2));
        currencyDecimals.put("0941", Integer.valueOf(2));
        currencyDecimals.put("0943", Integer.valueOf(2));
        currencyDecimals.put("0944", Integer.valueOf(2));
        currencyDecimals.put("0946", Integer.valueOf(2));
        currencyDecimals.put("0947", Integer.valueOf(2));
        currencyDecimals.put("0948", Integer.valueOf(2));
        currencyDecimals.put("0949", Integer.valueOf(2));
        currencyDecimals.put("0951", Integer.valueOf(2));
        currencyDecimals.put("0967", Integer.valueOf(2));
        currencyDecimals.put("0968", Integer.valueOf(2));
        currencyDecimals.put("0969", Integer.valueOf(2));
        currencyDecimals.put("0970", Integer.valueOf(2));
        currencyDecimals.put("0971", Integer.valueOf(2));
        currencyDecimals.put("0972", Integer.valueOf(2));
        currencyDecimals.put("0973", Integer.valueOf(2));
        currencyDecimals.put("0975", Integer.valueOf(2));
        currencyDecimals.put("0976", Integer.valueOf(2));
        currencyDecimals.put("0977", Integer.valueOf(2));
        currencyDecimals.put("0978", Integer.valueOf(2));
        currencyDecimals.put("0979", Integer.valueOf(2));
        currencyDecimals.put("0980", Integer.valueOf(2));
        currencyDecimals.put("0981", Integer.valueOf(2));
        currencyDecimals.put("0984", Integer.valueOf(2));
        currencyDecimals.put("0985", Integer.valueOf(2));
        currencyDecimals.put("0986", Integer.valueOf(2));
        currencyDecimals.put("0997", Integer.valueOf(2));
        currencyDecimals.put("0998", Integer.valueOf(2));
        // Codes with 3 decimals accept up to 9 integer digits and up to 3 fraction digits.
        currencyDecimals.put("0048", Integer.valueOf(3));
        currencyDecimals.put("0368", Integer.valueOf(3));
        currencyDecimals.put("0400", Integer.valueOf(3));
        currencyDecimals.put("0414", Integer.valueOf(3));
        currencyDecimals.put("0434", Integer.valueOf(3));
        currencyDecimals.put("0512", Integer.valueOf(3));
        currencyDecimals.put("0788", Integer.valueOf(3));
    }

    /**
     * Builds the ordinal map once and caches it. Each entry is filled in its own try, so a
     * StartMode constant that is absent at run time leaves its slot at 0, which startEmv's switch
     * rejects as invalid.
     */
    private static int[] getEmvOptionMap()
    {
        if(emvOptionOrdinalMap != null) {
            return emvOptionOrdinalMap;
        }
        
        final int[] ordinalMap = new int[StartMode.values().length];
        try 
        {
            ordinalMap[StartMode.START.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try 
        {
            ordinalMap[StartMode.START_WITH_FORCE_ONLINE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
        emvOptionOrdinalMap = ordinalMap;
        return ordinalMap;
    }
}
