// Stand-in for the Bluetooth link and the EMV card reader behind it, at the frame level.
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The real link turns frames into bytes on a Bluetooth socket or GATT characteristic; that framing
 * is not in the code. This one hands each host frame to a reader played on its own thread, which
 * answers as a reader does: from the card presented to it, the amount and the commands it was
 * sent. The reader sends one frame at a time and waits for the host's status frame; a rejected
 * frame (F2) is sent again with the repeat flag.
 */
class BluetoothLink {
    /** The device the link is up with (null when connected without one). */
    static BluetoothDevice UP;
    /** The host command the reader has not answered yet, 0 when none. */
    static byte pendingCommand;

    /** The card the reader holds, or null; set with insertCard / swipeCard. */
    static volatile ReaderCard card;
    /** Battery voltage the reader reports; below 3.5 V it warns LOW, below 3.4 V CRITICALLY_LOW. */
    static volatile double batteryVolts = 3.9;
    /** Line noise: the reader's next frame reaches the host without its payload. */
    static volatile boolean damageNext;
    /** The reader speaks the newer protocol: at link up it sends its 50 01 packet instead. */
    static volatile boolean newProtocol;
    /** KSN of the last encryption. */
    static volatile String ksn = "";

    private static final byte[] FIRMWARE = { 3, 0x38 };
    private static final long DEFAULT_TIMEOUT_MS = 60000;
    private static final Object CARD_EVENT = new Object();

    volatile boolean active;

    private final WisePadController controller;
    private final LinkedBlockingQueue<Object> inbox = new LinkedBlockingQueue<Object>();
    private final ArrayDeque<CommandFrame> outbox = new ArrayDeque<CommandFrame>();
    private CommandFrame inFlight;
    private int resends;
    private byte lastCommand;
    private Thread reader;

    // reader state
    private byte awaiting;
    private long deadline;
    private boolean checkingCard;
    private boolean inEmv;
    private final Map<String, String> options = new HashMap<String, String>();
    private String amount;
    private String cashback = "000000000000";
    private String currency = "0840";
    private byte type = 4;
    private String hostResult;
    private SecretKey dataKey;
    private final byte[] ksnBase = new byte[8];
    private int ksnCounter;

    BluetoothLink(Context context, WisePadController controller) {
        this.controller = controller;
    }

    /** A chip card: check card and EMV read it; more than one application makes the reader ask. */
    static void insertCard(String pan, String expiry, String holder, String... applications) {
        presentCard(new ReaderCard(true, pan, expiry, holder, applications));
    }

    /** A magnetic-stripe card swiped through the reader. */
    static void swipeCard(String pan, String expiry, String holder) {
        presentCard(new ReaderCard(false, pan, expiry, holder));
    }

    private static void presentCard(ReaderCard c) {
        card = c;
        BluetoothLink link = WisePadController.bluetoothLink;
        if (link != null) {
            link.inbox.add(CARD_EVENT);
        }
    }

    // ---- host side ----

    boolean send(WisePadFrame frame) {
        if (!active) {
            return false;
        }
        if (frame instanceof CommandFrame) {
            lastCommand = frame.getCommand();
            pendingCommand = frame.getCommand();
        }
        inbox.add(frame);
        return true;
    }

    /** The reader got the last frame; frames are not lost here, so nothing is sent again. */
    void onAck() {
    }

    byte getLastCommand() {
        return lastCommand;
    }

    void handleResponse(ResponseFrame frame) {
        pendingCommand = 0;
    }

    void clearCommand() {
        pendingCommand = 0;
    }

    void startBtV2(BluetoothDevice device, BluetoothSocket socket) {
        start(device != null || socket == null ? device : socket.getRemoteDevice());
    }

    void startBtV4(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, PipedBuffer buffer, Object lock) {
        start(gatt == null ? null : gatt.getDevice());
    }

    void stopBtV2() {
        stop();
        controller.onBtV2Disconnected();
    }

    void stopBtV4() {
        stop();
    }

    private void start(BluetoothDevice device) {
        UP = device;
        active = true;
        try {
            dataKey = KeyGenerator.getInstance("DESede").generateKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new SecureRandom().nextBytes(ksnBase);
        reader = new Thread(new Runnable() {
            public void run() {
                readerLoop();
            }
        }, "reader stand-in");
        reader.setDaemon(true);
        reader.start();
    }

    private void stop() {
        active = false;
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    // ---- reader side (runs on the reader thread) ----

    private void readerLoop() {
        // link up: the reader tells its firmware version
        if (newProtocol) {
            byte[] tlv = HexUtil2.hexToBytes(TlvEncoder.tlv("D7", "4.00".getBytes()));
            byte[] packet = new byte[tlv.length + 6];
            packet[0] = 0x50;
            packet[1] = 1;
            packet[4] = (byte) tlv.length;
            System.arraycopy(tlv, 0, packet, 5, tlv.length);
            packet[packet.length - 1] = Checksum.crc(slice(packet, 0, packet.length - 1));
            reply(0x50, packet);
        } else {
            reply(0x51, FIRMWARE);
        }
        try {
            while (!Thread.currentThread().isInterrupted()) {
                long wait = awaiting != 0 ? Math.max(1, deadline - System.currentTimeMillis()) : 1000;
                Object item = inbox.poll(wait, TimeUnit.MILLISECONDS);
                if (item == null) {
                    if (awaiting != 0 && System.currentTimeMillis() >= deadline) {
                        status(awaiting, (byte) 0xF3);
                        awaiting = 0;
                        checkingCard = false;
                        inEmv = false;
                    }
                } else if (item == CARD_EVENT) {
                    onCardPresented();
                } else if (item instanceof ResponseFrame) {
                    onHostStatus((ResponseFrame) item);
                } else {
                    try {
                        onHostCommand((CommandFrame) item);
                    } catch (RuntimeException e) {
                        status(((CommandFrame) item).getCommand(), (byte) 0xF1);
                    }
                }
            }
        } catch (InterruptedException e) {
            // link closed
        }
    }

    private void onHostStatus(ResponseFrame frame) {
        if (inFlight == null || frame.getCommand() != inFlight.getCommand()) {
            return;
        }
        if (frame.getStatus() == (byte) 0xF2 && resends < 2) {
            resends++;
            WisePadController.transmitFrame(new CommandFrame(inFlight.getCommand(), inFlight.getData(), (byte) 1));
            return;
        }
        inFlight = null;
        pump();
    }

    private void deviceSend(CommandFrame frame) {
        outbox.add(frame);
        pump();
    }

    private void pump() {
        if (inFlight != null || outbox.isEmpty() || !active) {
            return;
        }
        inFlight = outbox.poll();
        resends = 0;
        if (damageNext) {
            damageNext = false;
            WisePadController.transmitFrame(new CommandFrame(inFlight.getCommand(), new byte[0]));
        } else {
            WisePadController.transmitFrame(inFlight);
        }
    }

    private void reply(int command, byte... data) {
        deviceSend(new CommandFrame((byte) command, data));
    }

    private void status(byte command, byte status) {
        controller.onFrameReceived(new ResponseFrame(command, status));
    }

    private void await(int command, String timeoutTag) {
        awaiting = (byte) command;
        String seconds = options.get(timeoutTag);
        deadline = System.currentTimeMillis() + (seconds == null ? DEFAULT_TIMEOUT_MS : Integer.parseInt(seconds, 16) * 1000L);
    }

    private void onHostCommand(CommandFrame frame) {
        byte command = frame.getCommand();
        byte[] data = frame.getData() == null ? new byte[0] : frame.getData();
        if (batteryVolts < 3.4) {
            status(command, (byte) 0xF6);
        } else if (batteryVolts < 3.5) {
            status(command, (byte) 0xF5);
        }
        if (awaiting != 0 && command != awaiting && command != 0x08 && command != 0x7E) {
            status(command, (byte) 0xF1);
            return;
        }
        awaiting = 0;
        switch (command & 255) {
        case 0x08:
            reply(0x09, deviceInfo());
            break;
        case 0x7A:
            checkingCard = true;
            reply(0x32);
            if (card != null) {
                onCardPresented();
            } else {
                await(0x7A, "DF60");
            }
            break;
        case 0x7E:
            if (checkingCard) {
                checkingCard = false;
                awaiting = 0;
                status(command, (byte) 0x00);
            } else {
                status(command, (byte) 0xF1);
            }
            break;
        case 0x7C:
            amount = null;
            reply(0x7D, (byte) 0);
            break;
        case 0x86:
            startEmv(data);
            break;
        case 0x80:
            requestAmount();
            break;
        case 0x04:
            amount = HexUtil2.toHexString(slice(data, 0, 6));
            cashback = HexUtil2.toHexString(slice(data, 6, 12));
            currency = HexUtil2.toHexString(slice(data, 12, 14));
            type = data[14];
            selectApplication();
            break;
        case 0x06:
            if (data[0] == 0) {
                finish(3);
            } else if ((data[0] & 255) > card.applications.length) {
                finish(6);
            } else {
                verifyCardholder();
            }
            break;
        case 0x44:
            if (data[0] != 0) {
                finish(1);
            } else {
                reply(0x0D);
                await(0x0C, "");
            }
            break;
        case 0x0C:
            if (data[0] != 0) {
                // no server: declined offline
                finish(2);
            } else {
                reply(0x0F, parts(onlineTlv()));
                await(0x12, "DF67");
            }
            break;
        case 0x12:
            hostResult = data.length == 0 ? "" : HexUtil2.toHexString(data);
            if ("3030".equals(valueOf(hostResult, "8A"))) {
                reply(0x25);
                await(0x24, "DF68");
            } else {
                finish(2);
            }
            break;
        case 0x24:
            if (data[0] == 0) {
                finish(0);
            } else {
                reply(0x19, parts(transactionTlv("00")));
                finish(1);
            }
            break;
        case 0x2C:
            if (card != null && card.chip) {
                reply(0x2D, parts(TlvEncoder.tlv("5A", maskedPan())));
            } else {
                status(command, (byte) 0xF1);
            }
            break;
        case 0x42:
            encrypt(data);
            break;
        default:
            status(command, (byte) 0xF1);
        }
    }

    private void onCardPresented() {
        ReaderCard c = card;
        if (c == null) {
            return;
        }
        if (checkingCard) {
            checkingCard = false;
            awaiting = 0;
            if (c.chip) {
                reply(0x7B, (byte) 1, (byte) 1, (byte) 1);
            } else {
                byte[] record = HexUtil2.hexToBytes(trackRecord(c));
                byte[] body = new byte[record.length + 3];
                body[0] = 1;
                body[1] = 1;
                body[2] = 4;
                System.arraycopy(record, 0, body, 3, record.length);
                reply(0x7B, body);
            }
        } else if (inEmv && awaiting == 0 && c.chip && amount == null && hostResult == null) {
            reply(0x81);
            await(0x80, "");
        }
    }

    private void startEmv(byte[] data) {
        options.clear();
        amount = null;
        hostResult = null;
        if (data.length > 2) {
            for (Object o : TlvDecoder.parse(HexUtil2.toHexString(slice(data, 2, data.length)))) {
                options.put(((TlvNode) o).tag, ((TlvNode) o).value);
            }
        }
        inEmv = true;
        reply(0x87, (byte) 0);
        if (card == null || !card.chip) {
            reply(0x35);
            return;
        }
        reply(0x81);
        await(0x80, "");
    }

    private void requestAmount() {
        if (options.containsKey("9F02")) {
            amount = options.get("9F02");
            currency = options.containsKey("5F2A") ? options.get("5F2A") : currency;
            selectApplication();
            return;
        }
        reply(0x05);
        await(0x04, "DF65");
    }

    private void selectApplication() {
        String[] apps = card.applications;
        if (apps.length < 2) {
            verifyCardholder();
            return;
        }
        // [count, index, name, 00] per frame; frame 1 opens the list and carries no name
        int total = apps.length + 1;
        reply(0x07, (byte) total, (byte) 1, (byte) 0);
        for (int i = 0; i < apps.length; i++) {
            byte[] name = apps[i].getBytes();
            byte[] body = new byte[name.length + 3];
            body[0] = (byte) total;
            body[1] = (byte) (i + 2);
            System.arraycopy(name, 0, body, 2, name.length);
            reply(0x07, body);
        }
        await(0x06, "DF64");
    }

    private void verifyCardholder() {
        reply(0x21, (byte) 9);
        reply(0x0B);
        reply(0x33, (byte) 0xF8);
        reply(0x23);
        reply(0x45, HexUtil2.hexToBytes(TlvEncoder.tlv("5F20", card.holder.getBytes())));
        await(0x44, "");
    }

    private void finish(int result) {
        inEmv = false;
        awaiting = 0;
        reply(0x11, (byte) result);
        if (result == 0) {
            reply(0x15, parts(transactionTlv("40")));
        }
        amount = null;
    }

    private void encrypt(byte[] data) {
        int total = data[1] & 255;
        int index = data[2] & 255;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(total);
        out.write(index);
        try {
            if (index == 1) {
                out.write(nextKsn());
            }
            out.write(encipher(slice(data, 3, data.length)));
        } catch (Exception e) {
            status((byte) 0x42, (byte) 0xF1);
            return;
        }
        byte[] body = out.toByteArray();
        byte[] frame = new byte[body.length + 1];
        System.arraycopy(body, 0, frame, 0, body.length);
        frame[body.length] = (byte) Checksum.checksum(body);
        reply(0x43, frame);
    }

    /** The next key serial number: 8 bytes of this reader, then a counter. */
    private byte[] nextKsn() {
        byte[] k = new byte[10];
        System.arraycopy(ksnBase, 0, k, 0, 8);
        k[8] = (byte) (++ksnCounter >> 8);
        k[9] = (byte) ksnCounter;
        ksn = HexUtil2.toHexString(k);
        return k;
    }

    /** Triple-DES under the reader's key, zero-padded to whole blocks. */
    private byte[] encipher(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, dataKey);
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        return cipher.doFinal(padded);
    }

    /** A swiped card as TrackParser reads it: track 2 enciphered, its KSN, masked PAN, expiry, service code, name. */
    private String trackRecord(ReaderCard c) {
        String pan = c.pan;
        String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
        try {
            byte[] track2 = encipher((";" + pan + "=" + c.expiry + "101?").getBytes());
            return TlvEncoder.tlv("DF02", track2) + TlvEncoder.tlv("DF04", nextKsn()) + TlvEncoder.tlv("DF05", masked.getBytes())
                    + TlvEncoder.tlv("DF06", c.expiry.getBytes()) + TlvEncoder.tlv("DF07", "101".getBytes()) + TlvEncoder.tlv("DF08", c.holder.getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] deviceInfo() {
        // raw battery reading that the host turns back into volts
        int raw = (int) Math.round(batteryVolts * 1000 * 4.096 / 3.3 * 5 / 69 * 47);
        return new byte[] { 0, 123, 1, 0, 1, 2, FIRMWARE[0], FIRMWARE[1], 0, 0, (byte) (raw >> 8), (byte) raw };
    }

    private String onlineTlv() {
        return TlvEncoder.tlv("5A", maskedPan()) + cardTlv(card) + amountTlv() + TlvEncoder.tlv("9F27", new byte[] { (byte) 0x80 });
    }

    private String transactionTlv(String cid) {
        return TlvEncoder.tlv("5A", maskedPan()) + amountTlv() + TlvEncoder.tlv("9F27", HexUtil2.hexToBytes(cid))
                + (hostResult == null || valueOf(hostResult, "8A") == null ? "" : "8A02" + valueOf(hostResult, "8A"));
    }

    private String amountTlv() {
        return "9F0206" + amount + "9F0306" + cashback + "5F2A02" + currency + TlvEncoder.tlv("9C", new byte[] { type });
    }

    private static String cardTlv(ReaderCard c) {
        return TlvEncoder.tlv("5F24", HexUtil2.hexToBytes(c.expiry)) + TlvEncoder.tlv("5F20", c.holder.getBytes())
                + TlvEncoder.tlv("5F30", HexUtil2.hexToBytes(c.chip ? "0201" : "0101"));
    }

    /** First six and last four digits kept, the rest F, padded with F to whole bytes. */
    private byte[] maskedPan() {
        String pan = card.pan;
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            masked.append('F');
        }
        masked.append(pan.substring(pan.length() - 4));
        if (masked.length() % 2 != 0) {
            masked.append('F');
        }
        return HexUtil2.hexToBytes(masked.toString());
    }

    private static String valueOf(String tlv, String tag) {
        try {
            TlvNode found = TlvDecoder.lookupTag(TlvDecoder.parse(tlv), tag);
            return found == null ? null : found.value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A one-part body: [1, 1, data]. */
    private static byte[] parts(String tlv) {
        return parts(HexUtil2.hexToBytes(tlv));
    }

    private static byte[] parts(byte[] data) {
        byte[] body = new byte[data.length + 2];
        body[0] = 1;
        body[1] = 1;
        System.arraycopy(data, 0, body, 2, data.length);
        return body;
    }

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(data, from, part, 0, part.length);
        return part;
    }

    /** A card as the reader sees it. */
    static final class ReaderCard {
        final boolean chip;
        final String pan;
        final String expiry;
        final String holder;
        final String[] applications;

        ReaderCard(boolean chip, String pan, String expiry, String holder, String... applications) {
            this.chip = chip;
            this.pan = pan;
            this.expiry = expiry;
            this.holder = holder;
            this.applications = applications;
        }
    }
}
