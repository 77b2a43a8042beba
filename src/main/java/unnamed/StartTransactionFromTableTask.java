package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Starts an EMV transaction from a table (frame 0x86): [code, option], then the given fields as
 * [id, length, value]: 1 the amount data of frame 4 when a transaction type is set, 2 the
 * terminal time, 3 the card entry mode bits, 4 the six timeouts in seconds (2 bytes each: check
 * card, set amount, select application, final confirm, online process, PIN entry), 5 order ID,
 * 6 random number (hex), 7 display text on (1) or off (0).
 */
final class StartTransactionFromTableTask extends FrameTask {

    private final StartMode3 option;
    private final CardEntryMode checkCardMode;
    private final String pinEntryTimeout, orderId, randomNumber;
    private final Object enableDisplayText;
    private final byte[] terminalTime;
    private final int[] timeouts;

    StartTransactionFromTableTask(SwipeDeviceController owner, StartMode3 option, CardEntryMode checkCardMode,
                                  String terminalTimeText, String checkCardTimeout, String setAmountTimeout,
                                  String selectApplicationTimeout, String finalConfirmTimeout,
                                  String onlineProcessTimeout, String pinEntryTimeout, String orderId,
                                  String randomNumber, Object enableDisplayText, Hashtable params,
                                  byte[] terminalTime, int setAmountTimeoutValue, int checkCardTimeoutValue,
                                  int selectApplicationTimeoutValue, int finalConfirmTimeoutValue,
                                  int onlineProcessTimeoutValue) {
        super(owner);
        this.option = option;
        this.checkCardMode = checkCardMode;
        this.pinEntryTimeout = pinEntryTimeout;
        this.orderId = orderId;
        this.randomNumber = randomNumber;
        this.enableDisplayText = enableDisplayText;
        this.terminalTime = terminalTime;
        // Only five timeouts are stored as ints. The sixth, PIN entry, is parsed from text when
        // the frame is built.
        this.timeouts = new int[]{checkCardTimeoutValue, setAmountTimeoutValue, selectApplicationTimeoutValue,
                finalConfirmTimeoutValue, onlineProcessTimeoutValue};
    }

    @Override Frame frame() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(option.ordinal());
        // The stored transaction type is read when the frame is built, not when the task is made.
        if (SwipeDeviceController.transactionType != null) {
            field(out, 1, SwipeDeviceController.buildTransactionData());
        }
        field(out, 2, terminalTime);
        if (checkCardMode != null) {
            field(out, 3, new byte[]{(byte) modeBits(ModeMap.toSwipeMode(checkCardMode))});
        }
        // the timeouts were checked together by the controller: all given or none
        if (timeouts[0] >= 0) {
            // Six 2-byte big-endian values in the order of the class comment. For example, 30
            // seconds gives 00 1E.
            byte[] values = new byte[12];
            for (int i = 0; i < 6; i++) {
                // pinEntryTimeout must hold a number whenever the timeouts are given, or parseInt
                // throws NumberFormatException.
                int value = i < 5 ? timeouts[i] : Integer.parseInt(pinEntryTimeout);
                values[2 * i] = (byte) (value >> 8);
                values[2 * i + 1] = (byte) value;
            }
            field(out, 4, values);
        }
        field(out, 5, ascii(orderId));
        field(out, 6, hex(randomNumber));
        if (enableDisplayText != null) {
            // Text equal to "true", ignoring case, sends 1. Anything else sends 0.
            field(out, 7, new byte[]{(byte) (Boolean.parseBoolean(enableDisplayText.toString()) ? 1 : 0)});
        }
        return new Frame((byte) 0x86, withCode(out.toByteArray()));
    }
}
