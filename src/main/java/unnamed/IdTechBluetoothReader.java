/*
 * Drives a card reader over a Bluetooth RFCOMM socket. connect starts a ConnectThread,
 * startConnectedThread swaps in a ConnectedThread that write goes through, and error, data and
 * disconnect notices are posted through a Handler. Each send method builds a small framed packet,
 * tags pendingCommand with a command number and writes it. handleResponse copies that tag into
 * currentCommand and routes the reply status to the listener, to a four-step sequence with
 * retries, or to a settings dialog preselected from the reply. Only one command can be outstanding
 * at a time, because a new send overwrites the tag before the previous reply arrives.
 */
package unnamed;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

public class IdTechBluetoothReader implements ReaderProtocol {
    /**
     * The command whose reply handleResponse is reading, taken there from pendingCommand, which
     * each send sets and resetPendingCommand sets back to 19 after a reply.
     */
    int currentCommand = 19;
    /**
     * Tag of the last command sent. It starts at -1, is set by every send method before writing,
     * and is set to 19 by resetPendingCommand after most replies.
     */
    int pendingCommand = -1;
    /**
     * Step 0 to 3 of the four-command sequence tagged 11. It advances on each ACK and goes back to
     * 0 when the sequence finishes or gives up.
     */
    private int stepIndex = 0;
    /**
     * NAKs counted at the current sequence step; every ACK to command 11 clears it.
     */
    private int retryCount = 0;
    /**
     * Index to preselect in the next settings dialog, where -1 means none. handleResponse derives
     * it from the fifth byte of a reply.
     */
    private int selectedOption = -1;
    boolean connected = false;
    boolean connecting = false;
    private boolean ready = true;
    private Context context = null;
    /**
     * Built with the no-argument constructor, so tasks posted by reportConnectError, notifyData
     * and notifyDisconnected run on the looper of the thread that constructed this reader.
     */
    Handler handler = new Handler();
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Service UUID used for every RFCOMM socket that createSocket opens.
     */
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    IdTechListener listener;
    private ConnectThread connectThread = null;
    private ConnectedThread connectedThread = null;

    public IdTechBluetoothReader(Context context) {
        this.context = context;
    }

    public synchronized void connect(BluetoothDevice device) {
        // A null device is reported and no connect attempt is made.
        if(device == null) {
            this.reportConnectError("Can\'t find the com.idtech.bluetooth device<null>.", 2);
            return;
        }

        // With no adapter the error is posted with code 0, where a null device uses code 2. Both
        // reach the listener asynchronously through the handler.
        if(this.bluetoothAdapter == null) {
            this.reportConnectError("The com.idtech.bluetooth is unsurpported in your device.", 0);
        } else {
            // A connect while one is already in progress is ignored. To change the target device,
            // call disconnect first, which clears connecting.
            if(this.connecting) {
                return;
            }

            this.startConnectThread(device);
        }

    }

    private void startConnectThread(BluetoothDevice device) {
        // Cancels both existing threads first, so this path never leaves two connect or connected
        // threads running.
        this.cancelThreads();
        ConnectThread newConnectThread = new ConnectThread(this, device);
        newConnectThread.start();
        this.connectThread = newConnectThread;
        this.connecting = true;
    }

    private void cancelThreads() {
        if(this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if(this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
            // connecting is cleared only when a connect thread existed. Cancelling a connected
            // thread alone leaves the flag as it was.
            this.connecting = false;
        }

    }

    void reportConnectError(String message, int errorCode) {
        handler.post(new ConnectErrorTask(this, errorCode, message));
    }

    void notifyData(byte[] data, int result) {
        handler.post(new IdTechDataTask(this, data, result));
    }

    public void disconnect() {
        this.cancelThreads();
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setListener(IdTechListener idtechListener) {
        this.listener = idtechListener;
    }

    public boolean write(byte[] data) {
        // Returns false when there is no connected thread; otherwise returns that thread's own
        // write result.
        return this.connectedThread != null?this.connectedThread.write(data):false;
    }

    BluetoothSocket createSocket(BluetoothDevice device) throws IOException {
        // On API level 10 (GINGERBREAD_MR1) and above, the insecure variant is used, which does
        // not require an authenticated link key. Older versions use the secure call.
        return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1? device.createInsecureRfcommSocketToServiceRecord(this.sppUuid) : device.createRfcommSocketToServiceRecord(this.sppUuid);
    }

    void startConnectedThread(BluetoothSocket socket) {
        if(socket == null) {
            return;
        } else {
            // A running connected thread is cancelled before it is replaced, so only the newest
            // socket is read and written.
            if(this.connectedThread != null) {
                this.connectedThread.cancel();
            }

            ConnectedThread newConnectedThread = new ConnectedThread(this, socket);
            newConnectedThread.start();
            this.connectedThread = newConnectedThread;
        }
    }

    final void notifyDisconnected() {
        handler.post(new DisconnectTask(this));
    }

    // status 0 carries response data, 6 is an ACK and 21 a NAK
    protected void handleResponse(byte[] data, int status) {
        // The tag must be copied before the switch, because every branch below routes on
        // currentCommand.
        this.currentCommand = this.pendingCommand;
        // Statuses other than 0, 6 and 21 match no case, so only the tag reset at the end runs.
        switch(status) {
            case 0:
                try {
                    this.selectedOption = -1;
                    if(this.currentCommand == 6 && this.ready) {
                        // The fifth reply byte holds the current setting. Bytes 48 to 52 become
                        // indexes 0 to 4, which are the positions of those same values in
                        // showDecodeDirectionMenu, so the dialog opens on the current choice. Any
                        // other byte leaves -1 and nothing preselected.
                        switch(data[4]) {
                            case 48:
                                this.selectedOption = 0;
                                break;
                            case 49:
                                this.selectedOption = 1;
                                break;
                            case 50:
                                this.selectedOption = 2;
                                break;
                            case 51:
                                this.selectedOption = 3;
                                break;
                            case 52:
                                this.selectedOption = 4;
                        }

                        this.showDecodeDirectionMenu();
                    } else if(this.currentCommand == 10 && this.ready) {
                        // The mapping is reversed to match showEncryptionMenu's values {50, 49}.
                        // For example, a reply byte 50 gives index 0 and preselects "Enable AES
                        // Encryption".
                        switch(data[4]) {
                            case 49:
                                this.selectedOption = 1;
                                break;
                            case 50:
                                this.selectedOption = 0;
                        }

                        this.showEncryptionMenu();
                    } else if(this.currentCommand == 8 && this.ready) {
                        switch(data[4]) {
                            case 48:
                                this.selectedOption = 0;
                                break;
                            case 49:
                                this.selectedOption = 1;
                        }

                        this.showKeyMenu();
                    } else if(this.currentCommand == 7 && this.ready) {
                        // Byte 13 selects CR (index 0) and byte 0 selects NONE (index 1). Any
                        // other byte selects Others (index 2), following showEndTerminatorMenu's
                        // order {13, 0, 1}.
                        switch(data[4]) {
                            case 0:
                                this.selectedOption = 1;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            default:
                                this.selectedOption = 2;
                                break;
                            case 13:
                                this.selectedOption = 0;
                        }

                        this.showEndTerminatorMenu();
                    } else if(this.currentCommand == 2 && this.ready) {
                        // Bytes 48 to 57 map to indexes 0 to 9, the positions of the same values
                        // in showTrackMenu.
                        switch(data[4]) {
                            case 48:
                                this.selectedOption = 0;
                                break;
                            case 49:
                                this.selectedOption = 1;
                                break;
                            case 50:
                                this.selectedOption = 2;
                                break;
                            case 51:
                                this.selectedOption = 3;
                                break;
                            case 52:
                                this.selectedOption = 4;
                                break;
                            case 53:
                                this.selectedOption = 5;
                                break;
                            case 54:
                                this.selectedOption = 6;
                                break;
                            case 55:
                                this.selectedOption = 7;
                                break;
                            case 56:
                                this.selectedOption = 8;
                                break;
                            case 57:
                                this.selectedOption = 9;
                        }

                        this.showTrackMenu();
                    } else if(this.currentCommand == 3 && this.ready) {
                        // Same mapping as the end-terminator case, used here for the
                        // start-terminator menu.
                        switch(data[4]) {
                            case 0:
                                this.selectedOption = 1;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            default:
                                this.selectedOption = 2;
                                break;
                            case 13:
                                this.selectedOption = 0;
                        }

                        this.showStartTerminatorMenu();
                    }
                } catch (Exception e) {
                }

                // Any exception during the menu parsing above, such as a reply shorter than five
                // bytes, is swallowed. The raw data therefore still reaches the listener here,
                // labelled with the command tag.
                if(this.listener != null) {
                    this.listener.onReceivedData(this.currentCommand, data);
                }
                break;
            case 6:
                // An ACK reports success for every command except 11. For command 11, the ACK
                // advances the sequence instead.
                switch(this.currentCommand) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        if(this.listener != null) {
                            this.listener.onReceivedSuccess(this.currentCommand);
                        }
                        break;
                    case 9:
                    default:
                        if(this.listener != null) {
                            this.listener.onReceivedSuccess(this.currentCommand);
                        }
                        break;
                    case 11:
                        // Each ACK sends the next step's command and advances stepIndex. The ACK
                        // to the fourth step resets to step 0 and reports success once for the
                        // whole sequence.
                        switch(this.stepIndex) {
                            case 0:
                                this.sendSequenced(SECOND_SEQUENCE_COMMAND);
                                ++this.stepIndex;
                                break;
                            case 1:
                                this.sendSequenced(THIRD_SEQUENCE_COMMAND);
                                ++this.stepIndex;
                                break;
                            case 2:
                                this.sendSequenced(FOURTH_SEQUENCE_COMMAND);
                                ++this.stepIndex;
                                break;
                            case 3:
                                this.stepIndex = 0;
                                if(this.listener != null) {
                                    this.listener.onReceivedSuccess(this.currentCommand);
                                }
                        }

                        // Every ACK in the sequence clears the count, so retries are counted per
                        // step rather than per sequence.
                        this.retryCount = 0;
                }
                break;
            case 21:
                switch(this.currentCommand) {
                    case 11:
                        // resend the current step up to three times
                        switch(this.stepIndex) {
                            case 0:
                                if(this.retryCount < 3) {
                                    this.sendSequenced(FIRST_SEQUENCE_COMMAND);
                                }
                                break;
                            case 1:
                                if(this.retryCount < 3) {
                                    this.sendSequenced(SECOND_SEQUENCE_COMMAND);
                                }
                                break;
                            case 2:
                                if(this.retryCount < 3) {
                                    this.sendSequenced(THIRD_SEQUENCE_COMMAND);
                                }
                                break;
                            case 3:
                                if(this.retryCount < 3) {
                                    this.sendSequenced(FOURTH_SEQUENCE_COMMAND);
                                }
                        }

                        // Trace for repeated NAKs at one step: with retryCount at 0, 1 and 2, each
                        // NAK resends. The fourth NAK finds 3, sends nothing and reports failure.
                        if(this.retryCount >= 3 && this.listener != null) {
                            this.listener.onReceivedFailed(this.currentCommand);
                        }

                        // Incremented after the check; once failure is reported the next sequence
                        // starts at step 0 with its retries fresh.
                        if(++this.retryCount > 3) {
                            this.stepIndex = 0;
                            this.retryCount = 0;
                        }
                        break;
                    default:
                        // A NAK to any other command is reported as a failure, with no resend.
                        if(this.listener != null) {
                            this.listener.onReceivedFailed(this.currentCommand);
                        }
                }
        }

        // Command 11 keeps its tag so the next ACK or NAK still routes to the sequence. All other
        // replies set the tag back to 19, which no menu branch matches; an ACK or NAK under 19
        // falls to the default success or failure report.
        if(this.currentCommand != 11) {
            this.resetPendingCommand();
        }

    }

    public final void promptForInput(int inputType) {
        Context dialogContext = this.context;
        EditText input = new EditText(dialogContext);
        // Types 0 and 1 allow 15 characters, and types 2 and 3 allow 6, the same limits as the
        // truncation in the name senders and the track senders. Any other type allows a single
        // character.
        if(inputType <= 3 && inputType >= 0) {
            int maxLength = inputType != 0 && inputType != 1 ? 6 : 15;
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            Toast.makeText(dialogContext, "Can only input " + maxLength + " characters.", Toast.LENGTH_SHORT).show();
        } else {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            Toast.makeText(dialogContext, "Can only input 1 character.", Toast.LENGTH_SHORT).show();
        }

        // The OK listener receives the field, the input type and the context. Cancel only
        // dismisses the dialog.
        input.addTextChangedListener(new InputTextWatcher(this, input, dialogContext));
        (new AlertDialog.Builder(dialogContext)).setTitle("Input").setView(input).setPositiveButton("OK", new InputOkListener(this, input, inputType, dialogContext)).setNegativeButton("Cancel", new CancelClickListener(this)).show();
    }

    void showTrackDialog(Context dialogContext, String text, int[] values, int commandType) {
        final String[] tracks = new String[]{"Track1", "Track2", "Track3"};
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        // Opens with no track preselected (-1). A click hands the command type, values and text to
        // TrackChoiceListener.
        builder.setTitle("Choose Track").setSingleChoiceItems(tracks, -1, new TrackChoiceListener(this, commandType, values, text)).setNegativeButton("Cancel", new CancelClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showChoiceDialog(final Context dialogContext, String[] labels, final int[] values, final int commandType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        // labels and values are paired by index, and handleResponse computes selectedOption
        // against that same order. Reordering either array without changing the other would
        // preselect the wrong entry.
        builder.setTitle("Your Choice").setSingleChoiceItems(labels, this.selectedOption, new ChoiceListener(this, commandType, values)).setNegativeButton("Cancel", new CancelClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void showDecodeDirectionMenu() {
        int[] values = new int[]{48, 49, 50, 51, 52};
        String[] labels = new String[]{"Raw Data Decoding in Both Directions, send out in ID TECH mode", "Decoding in Both Directions", "Moving stripe along head in direction of encoding", "Moving stripe along head against direction of encoding", "Raw Data Decoding in Both Directions, send out in other mode"};
        this.showChoiceDialog(this.context, labels, values, 6);
    }

    protected void showEncryptionMenu() {
        // Values are in descending order, so index 0 holds 50. The command 10 mapping in
        // handleResponse follows this order.
        int[] values = new int[]{50, 49};
        String[] labels = new String[]{"Enable AES Encryption", "Enable TDES Encryption"};
        this.showChoiceDialog(this.context, labels, values, 10);
    }

    protected void showKeyMenu() {
        int[] values = new int[]{48, 49};
        String[] labels = new String[]{"Fix Key", "DUKPT Key"};
        this.showChoiceDialog(this.context, labels, values, 8);
    }

    protected void showTrackMenu() {
        int[] values = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
        String[] labels = new String[]{"Any Track", "Require Track 1 Only", "Require Track 2 Only", "Require Track 1 and Track 2", "Require Track 3 Only", "Require Track 1 and Track 3", "Require Track 2 and Track 3", "Require All Tracks", "Any Track 1 and 2", "Any Track 2 and 3"};
        this.showChoiceDialog(this.context, labels, values, 2);
    }

    protected void showStartTerminatorMenu() {
        // 13 and 0 are the byte values named by the first two labels; 1 is paired with Others.
        int[] values = new int[]{13, 0, 1};
        String[] labels = new String[]{"CR(0Dh)", "NONE(00h)", "Others"};
        this.showChoiceDialog(this.context, labels, values, 3);
    }

    protected void showEndTerminatorMenu() {
        int[] values = new int[]{13, 0, 1};
        String[] labels = new String[]{"CR(0Dh)", "NONE(00h)", "Others"};
        this.showChoiceDialog(this.context, labels, values, 7);
    }

    public void sendCardholderName(String name) {
        try {
            // Names are cut to 15 characters. A null name, or any exception while building the
            // packet, is caught here and nothing is written.
            if(name != null && name.length() > 15) {
                name = name.substring(0, 15);
            }

            byte[] header = new byte[]{2, 83, -45};
            this.pendingCommand = 12;
            byte[] packet = this.buildPacket(name, header);
            this.write(packet);
        } catch (Exception e) {
        }

    }

    // Packet layout: header, encoded text, ETX (0x03), XOR checksum
    private byte[] buildPacket(String text, byte[] header) {
        // encodeText returns null for null text, and encoded.length would then throw. Callers
        // without a catch must therefore pass non-null text.
        byte[] encoded = this.encodeText(text);
        int fieldLength = header.length;
        int textLength = encoded.length;
        // The two extra bytes hold the ETX and the checksum. For example, a 3-byte header and a
        // 5-byte encoded text give a 10-byte packet, with ETX at index 8 and the checksum at index
        // 9.
        int packetLength = fieldLength + textLength + 2;
        byte[] packet = new byte[packetLength];
        packet[packetLength - 2] = 3;
        System.arraycopy(header, 0, packet, 0, fieldLength);
        System.arraycopy(encoded, 0, packet, fieldLength, textLength);
        byte headerChecksum = CardDataUtil.computeChecksum(header);
        // Combines the header checksum, the text checksum and the ETX value 3 by XOR, so the last
        // byte reflects every byte before it.
        byte checksum = (byte)(headerChecksum ^ CardDataUtil.computeChecksum(encoded) ^ 3);
        packet[packetLength - 1] = checksum;
        return packet;
    }

    // Prefixes the text bytes with two length bytes; the decimal lengths are parsed as hex digits
    private byte[] encodeText(String text) {
        if(text != null) {
            byte[] textBytes = text.getBytes();
            // For "JOHN", the text length 4 reads as hex 0x04 and the field length 5 as 0x05. For
            // 15 characters, "15" becomes 0x15 (21) and "16" becomes 0x16 (22). A decimal length
            // of 80 or more does not fit a byte in base 16, and Byte.parseByte throws.
            String textLength = new StringBuilder(String.valueOf(text.length())).toString();
            byte textLengthByte = Byte.parseByte(textLength, 16);
            String fieldLength = new StringBuilder(String.valueOf(textBytes.length + 1)).toString();
            byte fieldLengthByte = Byte.parseByte(fieldLength, 16);
            byte[] encoded = new byte[2 + textBytes.length];
            encoded[0] = fieldLengthByte;
            encoded[1] = textLengthByte;
            System.arraycopy(textBytes, 0, encoded, 2, textBytes.length);
            return encoded;
        } else {
            return null;
        }
    }

    public void sendMaskedName(String name) {
        try {
            if(name != null && name.length() > 15) {
                name = name.substring(0, 15);
            }

            byte[] header = new byte[]{2, 83, -46};
            this.pendingCommand = 12;
            byte[] packet = this.buildPacket(name, header);
            this.write(packet);
        } catch (Exception e) {
        }

    }

    public void setDecodeMode(int decodeMode) {
        // Only the five values offered by showDecodeDirectionMenu are sent. Any other value writes
        // nothing and leaves pendingCommand as it was.
        byte[] packet = new byte[]{2, 83, 29, 1, 0, 3, 0};
        switch(decodeMode) {
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
                packet[4] = (byte)decodeMode;
                // The checksum is computed while byte 6 is still 0 and only then stored there; the
                // same order is kept in every fixed-size packet below.
                packet[6] = CardDataUtil.computeChecksum(packet);
                this.pendingCommand = 6;
                this.write(packet);
            default:
        }
    }

    public void setEncryptionType(int encryptionType) {
        // Accepts 48, 49 and 50, although the encryption menu offers only 50 and 49.
        byte[] packet = new byte[]{2, 83, 76, 1, 0, 3, 0};
        switch(encryptionType) {
            case 48:
            case 49:
            case 50:
                packet[4] = (byte)encryptionType;
                packet[6] = CardDataUtil.computeChecksum(packet);
                this.pendingCommand = 10;
                this.write(packet);
            default:
        }
    }

    public void setKeyType(int keyType) {
        // Only 48 and 49, the key menu's two values, are sent.
        byte[] packet = new byte[]{2, 83, 88, 1, 0, 3, 0};
        switch(keyType) {
            case 48:
            case 49:
                packet[4] = (byte)keyType;
                packet[6] = CardDataUtil.computeChecksum(packet);
                this.pendingCommand = 8;
                this.write(packet);
            default:
        }
    }

    public void setTrackRequirement(int trackRequirement) {
        byte[] packet = new byte[]{2, 83, 19, 1, 0, 3, 0};
        // Accepts 48 to 57, the ten values of the track menu.
        switch(trackRequirement) {
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                packet[4] = (byte)trackRequirement;
                packet[6] = CardDataUtil.computeChecksum(packet);
                this.pendingCommand = 2;
                this.write(packet);
            default:
        }
    }

    public void sendCharacter(char terminatorChar) {
        // Any character from 0 to 127 is sent as the setting byte. The write is tagged 3, the tag
        // handleResponse uses for the start-terminator menu.
        if(terminatorChar >= 0 && terminatorChar <= 127) {
            byte[] packet = new byte[]{2, 83, 23, 1, 0, 3, 0};
            packet[4] = (byte)terminatorChar;
            this.pendingCommand = 3;
            packet[6] = CardDataUtil.computeChecksum(packet);
            this.write(packet);
        }

    }

    public void setLeadingZeros(int leadingZerosType) {
        byte[] packet = new byte[]{2, 83, 26, 1, 0, 3, 0};
        // 48 tags the reply 4 and 49 tags it 5. Any other value is still written, but the reply
        // keeps the previous tag.
        switch(leadingZerosType) {
            case 48:
                this.pendingCommand = 4;
                break;
            case 49:
                this.pendingCommand = 5;
                break;
            default:
                break;
        }

        packet[4] = (byte)leadingZerosType;
        packet[6] = CardDataUtil.computeChecksum(packet);
        this.write(packet);
    }

    public void setTerminator(int terminatorType) {
        byte[] packet = new byte[]{2, 83, 33, 1, 0, 3, 0};
        // There is no range check: the int is narrowed to its low byte, so 269 becomes 13, for
        // example.
        packet[4] = (byte)terminatorType;
        this.pendingCommand = 7;
        packet[6] = CardDataUtil.computeChecksum(packet);
        this.write(packet);
    }

    public void sendTrackData(int trackNumber, String trackData) {
        // Track data is cut to 6 characters. Only 52, 53 and 54 are placed in the header's third
        // byte and sent. For those values trackData must be non-null, because a failure in
        // buildPacket is not caught here.
        if(trackData != null && trackData.length() > 6) {
            trackData = trackData.substring(0, 6);
        }

        byte[] header = new byte[]{2, 83, 0};
        switch(trackNumber) {
            case 52:
            case 53:
            case 54:
                header[2] = (byte)trackNumber;
                this.pendingCommand = 1;
                byte[] data = this.buildPacket(trackData, header);
                this.write(data);
            default:
        }
    }

    public void sendClearTrackData(int trackNumber, String data) {
        if(data != null && data.length() > 6) {
            data = data.substring(0, 6);
        }

        byte[] header = new byte[]{2, 83, 0};
        // Works like sendTrackData, but for 55 to 57, and tags the write 0.
        switch(trackNumber) {
            case 55:
            case 56:
            case 57:
                header[2] = (byte)trackNumber;
                this.pendingCommand = 0;
                byte[] packetData = this.buildPacket(data, header);
                this.write(packetData);
            default:
        }
    }

    /**
     * Tags the write as a sequence step, so its ACK or NAK drives stepIndex and retryCount in
     * handleResponse.
     */
    protected void sendSequenced(byte[] command) {
        this.pendingCommand = 11;
        this.write(command);
    }

    public void sendPlain(byte[] command) {
        // Uses tag 1, the same tag as sendTrackData, so replies to both are routed the same way.
        this.pendingCommand = 1;
        this.write(command);
    }

    public void sendTypeZero(byte[] command) {
        // Uses tag 0, the same tag as sendClearTrackData.
        this.pendingCommand = 0;
        this.write(command);
    }

    public void resetPendingCommand() {
        // 19 is also the initial currentCommand. A reply arriving with no send outstanding is
        // therefore delivered under tag 19.
        this.pendingCommand = 19;
    }
}
