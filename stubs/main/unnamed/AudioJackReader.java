// Stand-in for the audio-jack card reader and the audio modem that carries packets to and from it.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reader at the headset jack, in place of the tones of the audio modem and of the device
 * itself. CommandQueue plays the host's packets into play(); AudioRecorder takes the reader's
 * packets from record(). The reader answers on its own thread a little later, computing every
 * reply from the commands it heard, its battery and the card presented to it (swipe or insert).
 * It acks each command (00, or F5/F6 when its battery is low), answers commands it does not
 * offer with F1, and sends its data frames one at a time, again (flagged) on a NAK or when the
 * host does not ack them. With no reader at the jack (unplug) nothing answers.
 */
public final class AudioJackReader implements Runnable {

    private static final long REPLY_DELAY = 20, ACK_WAIT = 600;
    private static final int PART_SIZE = 200;
    // the reader's serial number, part of its key serial numbers and uid
    private static final String SERIAL = "5A3C71E9";
    // reader frames the host does not ack: probe echo, handshake key, power down
    private static final int[] UNACKED = {0x4B, 0x51, 0x4E};

    private static volatile AudioJackReader atJack;

    private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
    private final LinkedBlockingQueue<Object> said = new LinkedBlockingQueue<Object>();
    private final ArrayDeque<Frame> toSend = new ArrayDeque<Frame>();
    private final int[] heardCount = new int[256];
    private final List<String[]> keys = new ArrayList<String[]>();
    private volatile boolean running = true;
    private Frame unacked, lastHeard;
    private long unackedAt;
    private int unackedTries;

    private volatile int batteryMillivolts = 3700;
    private volatile int garbled = 0;
    private volatile String[] swiped;
    private volatile String[] chip;
    private int counter = 0;

    // card check in progress: allowed mode bits and when it gives up
    private boolean checking;
    private int checkModes;
    private long checkEnds;

    // EMV dialogue: the step waited for, the amount data of frame 4, the terminal time and the PAN
    private String emvStep = "";
    private byte[] amountData;
    private byte[] terminalTime;
    private String emvPan;

    private AudioJackReader() {
        String[][] held = {{"01", "A000000003", "92"}, {"02", "A000000004", "F1"}, {"03", "A000000025", "C8"}};
        for (String[] key : held) {
            keys.add(new String[]{key[0], key[1], key[2], HexUtil.bytesToHex(stretch(key[1] + key[2], 128)), "03"});
        }
    }

    /** Plugs a fresh reader into the jack (in place of any earlier one) and returns it. */
    public static AudioJackReader plugIn() {
        unplug();
        atJack = new AudioJackReader();
        new Thread(atJack).start();
        return atJack;
    }

    /** Takes the reader out of the jack: from now on nothing answers. */
    public static void unplug() {
        AudioJackReader reader = atJack;
        atJack = null;
        if (reader != null) {
            reader.running = false;
        }
    }

    /** Swipes a card: track 1 may be null, track 2 is ";PAN=YYMMSSS...?". */
    public void swipe(String track1, String track2) {
        swiped = new String[]{track1, track2};
    }

    /**
     * Inserts a card with its PAN, expiry (YYMM) and application labels: a chip card, or with no
     * application a card whose chip can't be read (the card check reports it as not a chip card).
     */
    public void insert(String pan, String expiry, String... applications) {
        String[] card = new String[2 + applications.length];
        card[0] = pan;
        card[1] = expiry;
        System.arraycopy(applications, 0, card, 2, applications.length);
        chip = card;
    }

    /** Takes the inserted card out; an EMV dialogue under way ends at its next step (card removed). */
    public void remove() {
        chip = null;
    }

    public void setBattery(int millivolts) {
        batteryMillivolts = millivolts;
    }

    /** Line noise garbles the next packet from the host, which the reader then asks for again. */
    public void garbleNext() {
        garbled++;
    }

    /** How many times the reader heard a command frame, repeats included. */
    public int heardCount(int command) {
        return heardCount[command & 0xff];
    }

    static void play(Object packet) {
        AudioJackReader reader = atJack;
        if (reader != null) {
            reader.heard.add(packet);
        }
    }

    static Object record(long millis) {
        AudioJackReader reader = atJack;
        try {
            if (reader == null) {
                Thread.sleep(millis);
                return null;
            }
            return reader.said.poll(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override public void run() {
        try {
            while (running) {
                Object packet = heard.poll(10, TimeUnit.MILLISECONDS);
                if (packet != null) {
                    Thread.sleep(REPLY_DELAY);
                    hear(packet);
                }
                pump();
            }
        } catch (InterruptedException e) {
        }
    }

    private void hear(Object packet) {
        if (packet instanceof DeviceResponse) {
            DeviceResponse response = (DeviceResponse) packet;
            if (unacked != null && unacked.getCommandId() == response.getCommandId()) {
                if (response.getStatus() == 0) {
                    unacked = null;
                } else if (response.getStatus() == (byte) 0xF2) {
                    resendUnacked();
                }
            }
            return;
        }
        Frame frame = (Frame) packet;
        int cmd = frame.getCommandId() & 0xff;
        heardCount[cmd]++;
        if (garbled > 0) {
            garbled--;
            said.add(new DeviceResponse(frame.getCommandId(), (byte) 0xF2));
            return;
        }
        byte[] p = frame.getPayload();
        // a repeat of the command just handled (its ack got lost) is only acked again
        if (frame.getFlags() != 0 && lastHeard != null && lastHeard.getCommandId() == frame.getCommandId()
                && java.util.Arrays.equals(lastHeard.getPayload(), p)) {
            ack(cmd);
            return;
        }
        lastHeard = frame;
        switch (cmd) {
            case 0x50: ack(cmd); send(0x51, random(3)); break;
            case 0x08: ack(cmd); send(0x09, deviceInfo()); break;
            case 0x2A: ack(cmd); send(0x2B, join(ksn(1), ksn(2), ksn(3), uid())); break;
            case 0x7A: ack(cmd); startCheck(p); break;
            case 0x7E: ack(cmd); checking = false; break;
            case 0x2C: ack(cmd); sendEmvCardNumber(); break;
            case 0x42: ack(cmd); encryptBlock(p); break;
            case 0x60: ack(cmd); sendParts(0x61, capkList()); break;
            case 0x64: ack(cmd); sendParts(0x65, capk(HexUtil.bytesToHex(slice(p, 1, p.length)))); break;
            case 0x76: ack(cmd); send(0x77, withSum(new byte[]{p[0], 2, (byte) 0x90, 0})); break;
            case 0x4A: ack(cmd); send(0x4B, slice(p, 1, p.length)); break;
            case 0x86: ack(cmd); startEmv(p); break;
            case 0x04: case 0x06: case 0x0C: case 0x12: case 0x24: case 0x44: case 0x80:
                ack(cmd);
                emv(cmd, p);
                break;
            default:
                said.add(new DeviceResponse(frame.getCommandId(), (byte) 0xF1));
        }
    }

    private void ack(int cmd) {
        int status = batteryMillivolts < 3400 ? 0xF6 : batteryMillivolts < 3500 ? 0xF5 : 0;
        said.add(new DeviceResponse((byte) cmd, (byte) status));
    }

    private void send(int tag, byte[] payload) {
        toSend.add(new Frame((byte) tag, payload));
    }

    // one frame at a time goes out; the next once the host acked it, or on to the next after 3 tries
    private void pump() {
        if (unacked != null && System.currentTimeMillis() - unackedAt > ACK_WAIT) {
            if (unackedTries < 3) {
                resendUnacked();
            } else {
                unacked = null;
            }
        }
        if (unacked == null && !toSend.isEmpty()) {
            Frame frame = toSend.poll();
            said.add(frame);
            boolean acked = true;
            for (int tag : UNACKED) {
                acked &= (frame.getCommandId() & 0xff) != tag;
            }
            if (acked) {
                unacked = frame;
                unackedAt = System.currentTimeMillis();
                unackedTries = 0;
            }
        }
        if (checking) {
            checkCard();
        }
    }

    private void resendUnacked() {
        unackedTries++;
        unackedAt = System.currentTimeMillis();
        said.add(new Frame(unacked.getCommandId(), (byte) 1, unacked.getPayload()));
    }

    // [code] or [code, mode bits, timeout seconds (2 bytes), fields...]; 60 s without a timeout
    private void startCheck(byte[] p) {
        checking = true;
        checkModes = p.length > 1 ? p[1] : 3;
        int seconds = p.length > 3 ? (p[2] & 0xff) << 8 | p[3] & 0xff : 60;
        checkEnds = System.currentTimeMillis() + seconds * 1000L;
    }

    private void checkCard() {
        String[] swipe = swiped;
        String[] card = chip;
        if (swipe != null && (checkModes & 1) != 0) {
            swiped = null;
            checking = false;
            send(0x7B, swipeResult(swipe[0], swipe[1]));
        } else if (card != null && (checkModes & 2) != 0) {
            checking = false;
            send(0x7B, new byte[]{(byte) (card.length > 2 ? 1 : 2)});
        } else if (System.currentTimeMillis() >= checkEnds) {
            checking = false;
            send(0x7B, new byte[]{0});
        }
    }

    /**
     * Status 4 with the card data (both tracks), 7 (track 2 only) or 3 (bad swipe: track 2 is not
     * ";PAN=YYMMSSS...?"). The tracks go out encrypted under the track KSN.
     */
    private byte[] swipeResult(String track1, String track2) {
        if (track2 == null || !track2.matches(";\\d{12,19}=\\d{7,}\\?")) {
            return new byte[]{3};
        }
        String pan = track2.substring(1, track2.indexOf('='));
        String rest = track2.substring(track2.indexOf('=') + 1);
        counter++;
        byte[] ksn = ksn(2);
        String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(track1 == null ? 7 : 4);
        if (track1 != null) {
            tlv(data, "DF01", encrypt(ksn, 0, ascii(track1)));
            String[] fields = track1.split("\\^");
            tlv(data, "DF08", ascii(fields.length > 1 ? fields[1] : ""));
        }
        tlv(data, "DF02", encrypt(ksn, 0, ascii(track2)));
        tlv(data, "DF04", ksn);
        tlv(data, "DF05", ascii(masked));
        tlv(data, "DF06", ascii(rest.substring(0, 4)));
        tlv(data, "DF07", ascii(rest.substring(4, 7)));
        return data.toByteArray();
    }

    // [00, tracks, hardware, bootloader, firmware, usb, charging, battery (2), 'a', caps, KSNs, uid]
    private byte[] deviceInfo() {
        int raw = (int) Math.round(batteryMillivolts * 4.096 / 3 * 5 / 69 * 47);
        byte[] head = {0, 12, 1, 0, 2, 3, 9, 1, 0, 0, (byte) (raw >> 8), (byte) raw, 'a', 0x13};
        return join(head, ksn(1), ksn(2), ksn(3), uid());
    }

    // 10 bytes: FFFF, the key kind (1 PIN, 2 track, 3 EMV), the serial and a counter
    private byte[] ksn(int kind) {
        return HexUtil.hexToBytes(String.format("FFFF%02X%s%06X", kind, SERIAL, counter));
    }

    private byte[] uid() {
        return join(ascii("STANDIN-"), HexUtil.hexToBytes(SERIAL));
    }

    // tag 45: TLV 5A with the PAN masked by F (padded with F to whole bytes), or empty without a chip
    private void sendEmvCardNumber() {
        String[] card = chip;
        if (card == null) {
            send(0x2D, new byte[0]);
            return;
        }
        String pan = card[0];
        String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "F") + pan.substring(pan.length() - 4);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        tlv(data, "5A", HexUtil.hexToBytes(masked.length() % 2 == 0 ? masked : masked + "F"));
        sendParts(0x2D, data.toByteArray());
    }

    // frame 0x42 [prefix, count, index, block]: each block comes back encrypted as one part of tag 67
    private void encryptBlock(byte[] p) {
        int count = p[1], index = p[2];
        if (index == 1) {
            counter++;
        }
        byte[] block = encrypt(ksn(2), index, slice(p, 3, p.length));
        byte[] data = index == 1 ? join(ksn(2), block) : block;
        send(0x43, withSum(join(new byte[]{(byte) count, (byte) index}, data)));
    }

    private byte[] capkList() {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (String[] key : keys) {
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            tlv(item, "DF824A", HexUtil.hexToBytes(key[0]));
            tlv(item, "9F22", HexUtil.hexToBytes(key[2]));
            tlv(item, "DF824B", HexUtil.hexToBytes(key[1]));
            tlv(list, "FF8242", item.toByteArray());
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        tlv(data, "FF8241", list.toByteArray());
        return data.toByteArray();
    }

    // the key at this location with its modulus and exponent; nothing for an unknown location
    private byte[] capk(String location) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String[] key : keys) {
            if (key[0].equalsIgnoreCase(location)) {
                ByteArrayOutputStream item = new ByteArrayOutputStream();
                tlv(item, "DF824A", HexUtil.hexToBytes(key[0]));
                tlv(item, "9F22", HexUtil.hexToBytes(key[2]));
                tlv(item, "DF824B", HexUtil.hexToBytes(key[1]));
                tlv(item, "DF824D", HexUtil.hexToBytes(key[3]));
                tlv(item, "DF824E", HexUtil.hexToBytes(key[4]));
                tlv(data, "FF8242", item.toByteArray());
            }
        }
        return data.toByteArray();
    }

    /**
     * Frame 0x86 [code, option, fields...]. Without a chip card the start fails (0x87 [01]).
     * Otherwise 0x87 [00], then the application list when the card has several, then the amount
     * request unless field 1 already gave the amount data.
     */
    private void startEmv(byte[] p) {
        String[] card = chip;
        if (card == null) {
            send(0x87, new byte[]{1});
            return;
        }
        amountData = null;
        emvPan = card[0];
        for (int pos = 2; pos + 1 < p.length; pos += 2 + (p[pos + 1] & 0xff)) {
            if (p[pos] == 1) {
                amountData = slice(p, pos + 2, pos + 2 + (p[pos + 1] & 0xff));
            }
        }
        send(0x87, new byte[]{0});
        if (card.length > 3) {
            int total = card.length - 1;
            send(7, join(new byte[]{(byte) total, 1}, ascii("Select"), new byte[1]));
            for (int i = 2; i < card.length; i++) {
                send(7, join(new byte[]{(byte) total, (byte) i}, ascii(card[i]), new byte[1]));
            }
            emvStep = "select";
        } else {
            askAmount();
        }
    }

    private void askAmount() {
        if (amountData != null) {
            emvStep = "time";
            send(0x81, new byte[1]);
        } else {
            emvStep = "amount";
            send(5, new byte[1]);
        }
    }

    /**
     * One answer of the EMV dialogue: application (6), amount (4), terminal time (0x80), verify
     * ID (0x44, asked from 100.00 up), final confirm (0x24), server connectivity (0x0C) and the
     * online result (0x12): 8A "00" approves, another 8A declines and no answer terminates with
     * reversal data. Each end sends the batch or reversal data, then the result (tag 17); a card
     * taken out ends the dialogue with the result "card removed" (20).
     */
    private void emv(int cmd, byte[] p) {
        boolean yes = p != null && p.length > 0 && p[0] == 0;
        if (chip == null && !emvStep.isEmpty()) {
            result(20);
        } else if (cmd == 0x06 && emvStep.equals("select")) {
            if (p[0] == 0) {
                result(3);
            } else {
                askAmount();
            }
        } else if (cmd == 0x04 && emvStep.equals("amount")) {
            amountData = p;
            emvStep = "time";
            send(0x81, new byte[1]);
        } else if (cmd == 0x80 && emvStep.equals("time")) {
            terminalTime = p;
            boolean large = HexUtil.bytesToHex(slice(amountData, 0, 6)).compareTo("000000010000") >= 0;
            emvStep = large ? "verify" : "confirm";
            send(large ? 69 : 37, new byte[1]);
        } else if (cmd == 0x44 && emvStep.equals("verify")) {
            if (yes) {
                emvStep = "confirm";
                send(37, new byte[1]);
            } else {
                result(1);
            }
        } else if (cmd == 0x24 && emvStep.equals("confirm")) {
            if (yes) {
                emvStep = "connectivity";
                send(13, new byte[1]);
            } else {
                result(3);
            }
        } else if (cmd == 0x0C && emvStep.equals("connectivity")) {
            if (yes) {
                emvStep = "online";
                sendParts(15, container(emvData("")));
            } else {
                sendParts(21, container(emvData("")));
                result(2);
            }
        } else if (cmd == 0x12 && emvStep.equals("online")) {
            if (p == null || p.length == 0) {
                sendParts(25, container(emvData("")));
                result(1);
                return;
            }
            TlvNode code = TlvParser.findTag(TlvParser.parse(HexUtil.bytesToHex(p)), "8A");
            String answer = code == null ? "" : code.value;
            sendParts(21, container(emvData(answer)));
            result(answer.equals("3030") ? 0 : 2);
        }
    }

    private void result(int code) {
        emvStep = "";
        send(17, new byte[]{(byte) code});
    }

    // amount, currency, date, masked PAN, the server's answer code (8A) and a cryptogram
    private byte[] emvData(String answer) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        tlv(data, "9F02", slice(amountData, 0, 6));
        tlv(data, "5F2A", slice(amountData, 12, 14));
        if (terminalTime != null) {
            tlv(data, "9A", HexUtil.hexToBytes(String.format("%02d%02d%02d", terminalTime[0], terminalTime[1], terminalTime[2])));
        }
        tlv(data, "5A", HexUtil.hexToBytes(emvPan.length() % 2 == 0 ? emvPan : emvPan + "F"));
        if (answer.length() > 0) {
            tlv(data, "8A", HexUtil.hexToBytes(answer));
        }
        tlv(data, "9F26", stretch(HexUtil.bytesToHex(data.toByteArray()), 8));
        return data.toByteArray();
    }

    // FF 61 LL LL value checksum, the checksum taken over everything but FF and itself
    private static byte[] container(byte[] value) {
        byte[] body = join(new byte[]{0x61, (byte) (value.length >> 8), (byte) value.length}, value);
        return join(new byte[]{(byte) 0xFF}, body, new byte[]{Checksum.crc(body)});
    }

    // [total, index, data...] parts
    private void sendParts(int tag, byte[] data) {
        int total = Math.max(1, (data.length + PART_SIZE - 1) / PART_SIZE);
        for (int i = 0; i < total; i++) {
            byte[] part = join(new byte[]{(byte) total, (byte) (i + 1)},
                    slice(data, i * PART_SIZE, Math.min(data.length, (i + 1) * PART_SIZE)));
            send(tag, part);
        }
    }

    private static byte[] withSum(byte[] data) {
        return join(data, new byte[]{(byte) Checksum.sum(data)});
    }

    private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
        byte[] tagBytes = HexUtil.hexToBytes(tag);
        out.write(tagBytes, 0, tagBytes.length);
        if (value.length > 0xff) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7f) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    // AES in counter mode under a key derived from the KSN; block numbers keep the streams apart
    private static byte[] encrypt(byte[] ksn, int block, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] iv = new byte[16];
            iv[0] = (byte) block;
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(slice(stretch(HexUtil.bytesToHex(ksn), 32), 0, 16), "AES"),
                    new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // length bytes of SHA-256 over the seed, chained
    private static byte[] stretch(String seed, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = ascii(seed);
            while (out.size() < length) {
                block = digest.digest(block);
                out.write(block, 0, block.length);
            }
            return slice(out.toByteArray(), 0, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int length) {
        byte[] data = new byte[length];
        new java.security.SecureRandom().nextBytes(data);
        return data;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] part = new byte[Math.max(0, to - from)];
        System.arraycopy(data, from, part, 0, part.length);
        return part;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
