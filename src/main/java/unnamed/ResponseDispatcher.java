/*
 * Decodes response frames from a card-reader device and turns each one into a callback on a
 * SwipeDeviceController. dispatch reads the frame's command id, picks a branch for that tag,
 * parses the payload and calls the matching post method on the listener. Payloads are read from
 * fixed offsets, big-endian lengths, trailing checksums and TLV trees. Most handled frames are
 * acknowledged through rememberPacket, which also records the tag and payload so that a flagged
 * repeat of the same frame is acknowledged again rather than delivered twice. Multi-packet replies
 * are rebuilt in a buffer and packet counter shared by readText, the tag 7 branch and the tag 67
 * branch, so their packets must arrive in index order starting at 1. Tags with no branch go to a
 * background DeviceInfoParseTask, and any exception during parsing ends in sendByteCommandAck for
 * the tag.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * State kept between frames is the last acknowledged frame, used for repeat detection, and the
 * reassembly buffer and counter for multi-packet replies; outside code changes that state only
 * through dispatch and reset.
 */
final class ResponseDispatcher {
    // battery voltage thresholds, one step per percent
    private static final double[] batteryCurve;
    protected static final byte[] headerBytes;
    protected static final byte[] cipherSpec;
    /**
     * Target of every decoded result; most branches acknowledge through rememberPacket first and
     * call the listener afterwards.
     */
    SwipeDeviceController listener;
    /**
     * The tag and payload of the last frame passed to rememberPacket; dispatch compares incoming
     * flagged frames against them to spot repeats, and reset puts them back to 0 and null.
     */
    private byte lastCommand;
    private byte[] lastPayload;
    /**
     * Built by the tag 7 branch and replaced with a new list whenever a packet with index 1
     * arrives, so it stays null until the first such packet.
     */
    private ArrayList textLines;
    /**
     * Raw bytes of a multi-packet reply, gathered by readText and the tag 67 branch and cleared
     * when a packet with index 1 arrives.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Number of packets accepted in the current sequence; the tag 7 branch, readText and the tag
     * 67 branch all share it, so sequences of different tags must not interleave or the next index
     * check fails.
     */
    private int packetIndex = 0;

    protected ResponseDispatcher(SwipeDeviceController listener) {
        this.listener = listener;
    }

    /**
     * Synchronized, so frames from several threads are decoded one at a time and the reassembly
     * state is never changed by two callers at once. Every branch ends in a return. A payload
     * shorter than the offsets a branch reads throws, and the catch at the end answers such
     * failures.
     */
    protected final synchronized void dispatch(Frame frame) {
        byte tag = frame.getCommandId();
        // a repeated frame is only acknowledged again
        if (frame.getFlags() != 0 && tag == this.lastCommand && bytesEqual(frame.getPayload(), lastPayload)) {
            // rememberPacket sends the normal acknowledgement again, and the listener is not
            // notified a second time.
            rememberPacket(frame);
            return;
        }
        try {
            // Tag 123 reports a card read: payload byte 0 is a status from 0 to 10, and for
            // statuses 4, 7, 8 and 9 the rest of the payload is track data.
            if (tag == 123) {
                // An empty payload throws at this read and ends in the catch.
                byte status = frame.getPayload()[0];
                if (status == 0) {
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.NONE);
                    return;
                }
                if (status == 1) {
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.ICC);
                    return;
                }
                if (status == 2) {
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.NOT_ICC);
                    return;
                }
                if (status == 3) {
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.BAD_SWIPE);
                    return;
                }
                if (status == 4) {
                    byte[] payload = frame.getPayload();
                    // Drops the status byte, so a 30-byte payload yields 29 bytes of track data;
                    // the listener receives the parser's sampleData.
                    byte[] trackData = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, trackData, 0, trackData.length);
                    TrackParser parser = new TrackParser(this, trackData);
                    // The frame is acknowledged only after parsing, so if TrackParser throws,
                    // rememberPacket is skipped and the catch sends sendByteCommandAck instead.
                    rememberPacket(frame);
                    this.listener.postStatusWithData(CardReadStatus.MCR, parser.sampleData);
                    return;
                }
                if (status == 5) {
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.MAG_HEAD_FAIL);
                    return;
                }
                if (status == 6) {
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.NO_RESPONSE);
                    return;
                }
                if (status == 7) {
                    byte[] payload = frame.getPayload();
                    // Same stripping and parsing as status 4, reported as a track-2-only read.
                    byte[] trackData = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, trackData, 0, trackData.length);
                    TrackParser parser = new TrackParser(this, trackData);
                    rememberPacket(frame);
                    this.listener.postStatusWithData(CardReadStatus.TRACK2_ONLY, parser.sampleData);
                    return;
                }
                if (status == 8) {
                    byte[] payload = frame.getPayload();
                    // Same stripping and parsing again, reported as an NFC track-2 read.
                    byte[] trackData = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, trackData, 0, trackData.length);
                    TrackParser parser = new TrackParser(this, trackData);
                    rememberPacket(frame);
                    this.listener.postStatusWithData(CardReadStatus.NFC_TRACK2, parser.sampleData);
                    return;
                }
                if (status == 9) {
                    byte[] payload = frame.getPayload();
                    // Status 9 may arrive alone; the remainder is parsed as track data only when
                    // the payload holds more than the status byte.
                    if (payload.length > 1) {
                        byte[] trackData = new byte[payload.length - 1];
                        System.arraycopy(payload, 1, trackData, 0, trackData.length);
                        TrackParser parser = new TrackParser(this, trackData);
                        rememberPacket(frame);
                        this.listener.postStatusWithData(CardReadStatus.USE_ICC_CARD, parser.sampleData);
                        return;
                    }
                    rememberPacket(frame);
                    this.listener.postStatus(CardReadStatus.USE_ICC_CARD);
                    return;
                }
                if (status == 10) {
                    rememberPacket(frame);
                    // Status 10 is reported as invalid input with an empty message.
                    this.listener.postErrorCode(ErrorCode2.INPUT_INVALID, "");
                    return;
                }
                // Any other status is ignored: no acknowledgement and no callback.
                return;
            }
            // Tag -121 (0x87 as an unsigned byte) carries either a one-byte result or a 10-byte
            // value, which is reported as 20 hex characters.
            if (tag == -121) {
                byte[] payload = frame.getPayload();
                if (payload.length == 1) {
                    if (payload[0] == 0) {
                        rememberPacket(frame);
                        this.listener.postEvent(ActionResult.SUCCESS);
                        return;
                    }
                    rememberPacket(frame);
                    this.listener.postEvent(ActionResult.FAIL);
                    return;
                }
                if (payload.length == 10) {
                    rememberPacket(frame);
                    this.listener.postEventText(ActionResult.SUCCESS, HexUtil.bytesToHex(payload));
                    return;
                }
                // Any other payload length is neither remembered nor passed on.
                SwipeDeviceController.sendByteCommandAck(tag);
                return;
            }
            // Tags 5, 11 and 13 carry no data that is read; each branch only acknowledges and
            // raises a request callback.
            if (tag == 5) {
                rememberPacket(frame);
                this.listener.beginAmount();
                return;
            }
            // Tag 7 delivers an application list with one line per packet: byte 0 is the packet
            // total, byte 1 the 1-based index and the rest a text line.
            if (tag == 7) {
                byte[] payload = frame.getPayload();
                int total = payload[0] & 0xff;
                int index = payload[1] & 0xff;
                // Index 1 starts a fresh list and counter. Its own text is read but never added,
                // so a total of 4 gives a list of 3 lines, from packets 2 to 4.
                if (index == 1) {
                    this.textLines = new ArrayList();
                    this.packetIndex = 0;
                }
                // An out-of-order packet is dropped with no acknowledgement at all.
                if (this.packetIndex + 1 != index) {
                    return;
                }
                // each packet carries one zero-terminated text line
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                // Stops at the first zero byte or at the payload end, so a line without a
                // terminator runs to the end of the packet.
                for (int pos = 2; pos < payload.length && payload[pos] != 0; pos++) {
                    line.write(payload[pos]);
                }
                if (index != 1) {
                    // The bytes are turned into a String using the platform default charset.
                    this.textLines.add(new String(line.toByteArray()));
                }
                this.packetIndex++;
                rememberPacket(frame);
                // Only the last packet posts the list; earlier packets are just acknowledged.
                if (index == total) {
                    this.listener.postSelectApplicationRequest(this.textLines);
                    return;
                }
                return;
            }
            if (tag == 11) {
                rememberPacket(frame);
                this.listener.postPinEntryRequest();
                return;
            }
            // Tag 9 is the device information report, read from fixed offsets. Byte 0 is not read,
            // and fields past the payload length keep their empty defaults.
            if (tag == 9) {
                byte[] payload = frame.getPayload();
                Hashtable info = new Hashtable();
                String hardwareVersion = "";
                String pinKsn = "";
                String trackKsn = "";
                String emvKsn = "";
                String uid = "";
                String formatId = "";
                // Byte 1 gives a starting track set. Values other than 12, 23 and 123 leave the
                // three track keys unset unless byte 13 is present.
                if (payload[1] == 12) {
                    info.put("isSupportedTrack1", "true");
                    info.put("isSupportedTrack2", "true");
                    info.put("isSupportedTrack3", "false");
                } else if (payload[1] == 23) {
                    info.put("isSupportedTrack1", "false");
                    info.put("isSupportedTrack2", "true");
                    info.put("isSupportedTrack3", "true");
                } else if (payload[1] == 123) {
                    info.put("isSupportedTrack1", "true");
                    info.put("isSupportedTrack2", "true");
                    info.put("isSupportedTrack3", "true");
                }
                // Bytes 2 and 3 form the hardware version only when neither is 0xFF; otherwise it
                // stays empty, which also suppresses the battery percentage below.
                if (payload[2] != -1 && payload[3] != -1) {
                    hardwareVersion = new StringBuilder(String.valueOf(payload[2] & 0xff)).append(".").append(payload[3] & 0xff).toString();
                }
                // Versions are printed as unsigned major.minor, so bytes 1 and 10 give "1.10".
                String bootloaderVersion = new StringBuilder(String.valueOf(payload[4] & 0xff)).append(".").append(payload[5] & 0xff).toString();
                String firmwareVersion = new StringBuilder(String.valueOf(payload[6] & 0xff)).append(".").append(payload[7] & 0xff).toString();
                // Bytes 8 and 9 count as true only when exactly 1.
                boolean usbConnected = payload[8] == 1;
                boolean charging = payload[9] == 1;
                // Bytes 10 and 11 hold a big-endian raw battery reading, converted by way of a
                // four-digit hex string.
                byte[] rawLevel = new byte[2];
                System.arraycopy(payload, 10, rawLevel, 0, rawLevel.length);
                // The reading is scaled by 69*3/(47*5*4.096), about 0.21505, rounded to a whole
                // number and divided by 1000. Raw 0x4335 = 17205 gives 3699.96, which rounds to
                // 3700, so batteryLevel is "3.7".
                String batteryLevel = new StringBuilder()
                        .append(Math.round(Integer.parseInt(HexUtil.bytesToHex(rawLevel), 16) / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0)
                        .toString();
                // Byte 12 is a one-character firmware suffix. It follows a dot when the firmware
                // major is above 8, or is 8 with a minor above 2; otherwise it is appended
                // directly, so 9.1 becomes 9.1.X and 8.2 becomes 8.2X.
                if (payload.length >= 13) {
                    if ((payload[6] & 0xff) > 8) {
                        firmwareVersion = new StringBuilder(String.valueOf(firmwareVersion)).append(".").append(new String(new byte[]{payload[12]})).toString();
                    } else if ((payload[6] & 0xff) < 8) {
                        firmwareVersion = new StringBuilder(String.valueOf(firmwareVersion)).append(new String(new byte[]{payload[12]})).toString();
                    } else if ((payload[7] & 0xff) > 2) {
                        firmwareVersion = new StringBuilder(String.valueOf(firmwareVersion)).append(".").append(new String(new byte[]{payload[12]})).toString();
                    } else {
                        firmwareVersion = new StringBuilder(String.valueOf(firmwareVersion)).append(new String(new byte[]{payload[12]})).toString();
                    }
                }
                // Starts empty, so devices that send no byte 13 report NFC support as unknown.
                info.put("isSupportedNfc", "");
                // Byte 13 is a capability bitmask that overrides the byte 1 track settings: 0x10
                // NFC, 0x04 track 3, 0x02 track 2, 0x01 track 1. For example, 0x13 means NFC with
                // tracks 1 and 2.
                if (payload.length >= 14) {
                    if ((byte) (payload[13] & 0x10) != 0) {
                        info.put("isSupportedNfc", "true");
                    } else {
                        info.put("isSupportedNfc", "false");
                    }
                    if ((byte) (payload[13] & 4) != 0) {
                        info.put("isSupportedTrack3", "true");
                    } else {
                        info.put("isSupportedTrack3", "false");
                    }
                    if ((byte) (payload[13] & 2) != 0) {
                        info.put("isSupportedTrack2", "true");
                    } else {
                        info.put("isSupportedTrack2", "false");
                    }
                    if ((byte) (payload[13] & 1) != 0) {
                        info.put("isSupportedTrack1", "true");
                    } else {
                        info.put("isSupportedTrack1", "false");
                    }
                }
                // With at least 56 bytes, bytes 14 to 55 hold three 10-byte key serial numbers and
                // a 12-byte uid, each turned into hex.
                if (payload.length >= 56) {
                    byte[] pinKsnBytes = new byte[10];
                    System.arraycopy(payload, 14, pinKsnBytes, 0, pinKsnBytes.length);
                    pinKsn = HexUtil.bytesToHex(pinKsnBytes);
                    byte[] trackKsnBytes = new byte[10];
                    System.arraycopy(payload, 24, trackKsnBytes, 0, trackKsnBytes.length);
                    trackKsn = HexUtil.bytesToHex(trackKsnBytes);
                    byte[] emvKsnBytes = new byte[10];
                    System.arraycopy(payload, 34, emvKsnBytes, 0, emvKsnBytes.length);
                    emvKsn = HexUtil.bytesToHex(emvKsnBytes);
                    byte[] uidBytes = new byte[12];
                    System.arraycopy(payload, 44, uidBytes, 0, uidBytes.length);
                    uid = HexUtil.bytesToHex(uidBytes);
                    // When the PIN KSN starts with 888888 and the track KSN with one of 8001 to
                    // 8008, the first six hex digits of the PIN KSN are replaced by the track
                    // KSN's first four plus 01. A track KSN starting 8003 turns 888888 followed by
                    // 14 digits into 800301 followed by the same 14, still 20 characters.
                    if (pinKsn.startsWith("888888") && (trackKsn.startsWith("8001") || trackKsn.startsWith("8002")
                            || trackKsn.startsWith("8003") || trackKsn.startsWith("8004") || trackKsn.startsWith("8005")
                            || trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008"))) {
                        pinKsn = new StringBuilder(String.valueOf(trackKsn.substring(0, 4))).append("01").append(pinKsn.substring(6)).toString();
                    }
                }
                // The percentage is the highest curve index whose voltage is still exceeded. 3.7 V
                // passes index 42 (3.698) but not 43 (3.702), giving 42. Anything at or below
                // 3.442 gives 0, and anything above 4.11 gives 100.
                if (!hardwareVersion.equals("")) {
                    double voltage = Double.parseDouble(batteryLevel);
                    int percentage = 0;
                    for (int step = 0; step < batteryCurve.length && voltage > batteryCurve[step]; step++) {
                        percentage = step;
                    }
                    info.put("batteryPercentage", String.valueOf(percentage));
                }
                // When present, a fixed 10-byte CSN at bytes 64 to 73 is used; it is replaced
                // below by a length-prefixed one if byte 74 exists.
                String csn = "";
                if (payload.length >= 74) {
                    byte[] csnBytes = new byte[10];
                    System.arraycopy(payload, 64, csnBytes, 0, csnBytes.length);
                    csn = HexUtil.bytesToHex(csnBytes);
                }
                int formatOffset = 74;
                if (payload.length >= 75) {
                    byte csnLength = payload[74];
                    // When byte 74 is positive, the CSN is that many bytes starting at 75, and the
                    // format id follows it. A length of 8 needs at least 83 bytes and puts the
                    // format id at byte 83.
                    if (csnLength > 0) {
                        // A declared CSN longer than the payload aborts the whole report: no
                        // device info is posted and the frame is not remembered.
                        if (payload.length < csnLength + 75) {
                            SwipeDeviceController.sendByteCommandAck(tag);
                            return;
                        }
                        byte[] csnBytes = new byte[csnLength];
                        System.arraycopy(payload, 75, csnBytes, 0, csnBytes.length);
                        csn = HexUtil.bytesToHex(csnBytes);
                    }
                    // With a CSN length of 0 the format id sits at byte 75.
                    formatOffset = 74 + (csnLength + 1);
                }
                // The format id byte is reported on its own and also appended to the firmware
                // version after a dot, both in HexUtil.byteToHex form.
                if (payload.length >= formatOffset + 1) {
                    formatId = HexUtil.byteToHex(payload[formatOffset]);
                    firmwareVersion = new StringBuilder(String.valueOf(firmwareVersion)).append(".").append(HexUtil.byteToHex(payload[formatOffset])).toString();
                }
                info.put("bootloaderVersion", bootloaderVersion);
                info.put("firmwareVersion", firmwareVersion);
                info.put("isUsbConnected", String.valueOf(usbConnected));
                info.put("isCharging", String.valueOf(charging));
                info.put("batteryLevel", batteryLevel);
                info.put("hardwareVersion", hardwareVersion);
                info.put("pinKsn", pinKsn);
                info.put("trackKsn", trackKsn);
                info.put("emvKsn", emvKsn);
                info.put("uid", uid);
                info.put("csn", csn);
                info.put("formatID", formatId);
                // These four keys are present with empty values in every report from this branch.
                info.put("terminalSettingVersion", "");
                info.put("deviceSettingVersion", "");
                info.put("productID", "");
                info.put("vendorID", "");
                // The frame is acknowledged only after every field is decoded, so a short payload
                // that throws above is acknowledged through the catch instead.
                rememberPacket(frame);
                this.listener.postDeviceInfo(info);
                return;
            }
            if (tag == 13) {
                rememberPacket(frame);
                this.listener.postServerConnectivityCheck();
                return;
            }
            // Tag 15 is a multi-packet online request. When the rebuilt hex begins with FF61, it
            // is a framed message that is checked by CRC and unwrapped by FinalMessageParser;
            // otherwise the hex is passed on as it is.
            if (tag == 15) {
                String text = readText(frame);
                // readText returns null until the last packet arrives, so earlier packets end here
                // after being acknowledged inside readText.
                if (text != null) {
                    if (text.toUpperCase(Locale.ENGLISH).startsWith("FF61")) {
                        byte[] raw = HexUtil.hexToBytes(text);
                        // The CRC covers every byte except the first and the last, and the last
                        // byte holds the expected value: for 6 bytes, bytes 1 to 4 are checked
                        // against byte 5.
                        byte[] body = new byte[raw.length - 2];
                        System.arraycopy(raw, 1, body, 0, body.length);
                        if (Checksum.crc(body) != raw[raw.length - 1]) {
                            // A CRC mismatch posts an error; the frame was already remembered in
                            // readText.
                            this.listener.postErrorCode(ErrorCode2.CRC_ERROR, "");
                            return;
                        }
                        // The parser receives the whole framed message, first byte and CRC
                        // included, and its finalMessage entry is forwarded.
                        Hashtable result = new FinalMessageParser(this, HexUtil.hexToBytes(text)).data();
                        this.listener.postOnlineProcessRequest((String) result.get("finalMessage"));
                        return;
                    }
                    this.listener.postOnlineProcessRequest(text);
                    return;
                }
                return;
            }
            // Tag 21 applies the same FF61 check and unwrapping as tag 15 but delivers the result
            // as batch data.
            if (tag == 21) {
                String text = readText(frame);
                if (text != null) {
                    if (text.toUpperCase(Locale.ENGLISH).startsWith("FF61")) {
                        byte[] raw = HexUtil.hexToBytes(text);
                        byte[] body = new byte[raw.length - 2];
                        System.arraycopy(raw, 1, body, 0, body.length);
                        if (Checksum.crc(body) != raw[raw.length - 1]) {
                            this.listener.postErrorCode(ErrorCode2.CRC_ERROR, "");
                            return;
                        }
                        Hashtable result = new FinalMessageParser(this, HexUtil.hexToBytes(text)).data();
                        this.listener.postBatchData((String) result.get("finalMessage"));
                        return;
                    }
                    this.listener.postBatchData(text);
                    return;
                }
                return;
            }
            // Tag 23 forwards the rebuilt hex without any check.
            if (tag == 23) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postTransactionLog(text);
                    return;
                }
                return;
            }
            // Tag 25 checks FF61 messages the same way as tag 15, but cuts the data out directly
            // instead of using FinalMessageParser.
            if (tag == 25) {
                String text = readText(frame);
                if (text != null) {
                    if (text.toUpperCase(Locale.ENGLISH).startsWith("FF61")) {
                        byte[] raw = HexUtil.hexToBytes(text);
                        byte[] body = new byte[raw.length - 2];
                        System.arraycopy(raw, 1, body, 0, body.length);
                        if (Checksum.crc(body) != raw[raw.length - 1]) {
                            this.listener.postErrorCode(ErrorCode2.CRC_ERROR, "");
                            return;
                        }
                        // bytes 2..3 hold the data length; the hex data starts at offset 8
                        text = text.substring(8, 8 + (((raw[2] & 0xff) << 8 | raw[3] & 0xff) << 1));
                    }
                    // Text that does not start with FF61 is forwarded whole. For an FF61 message
                    // with length bytes 00 05, the forwarded text is the 10 hex digits from
                    // position 8 to 18.
                    this.listener.postReversalData(text);
                    return;
                }
                return;
            }
            // Tag 17 maps the unsigned result codes 0 to 13 and 20 onto EmvResult3 values; code 14
            // is reported as invalid input.
            if (tag == 17) {
                byte[] payload = frame.getPayload();
                int code = payload[0] & 0xff;
                EmvResult3 result;
                if (code == 0) {
                    result = EmvResult3.APPROVED;
                } else if (code == 1) {
                    result = EmvResult3.TERMINATED;
                } else if (code == 2) {
                    result = EmvResult3.DECLINED;
                } else if (code == 3) {
                    result = EmvResult3.CANCEL;
                } else if (code == 4) {
                    result = EmvResult3.CAPK_FAIL;
                } else if (code == 5) {
                    result = EmvResult3.NOT_ICC;
                } else if (code == 6) {
                    result = EmvResult3.CARD_BLOCKED;
                } else if (code == 7) {
                    result = EmvResult3.DEVICE_ERROR;
                } else if (code == 8) {
                    result = EmvResult3.CARD_NOT_SUPPORTED;
                } else if (code == 9) {
                    result = EmvResult3.MISSING_MANDATORY_DATA;
                } else if (code == 10) {
                    result = EmvResult3.NO_EMV_APPS;
                } else if (code == 11) {
                    result = EmvResult3.INVALID_ICC_DATA;
                } else if (code == 12) {
                    result = EmvResult3.CONDITION_NOT_SATISFIED;
                } else if (code == 13) {
                    result = EmvResult3.APPLICATION_BLOCKED;
                } else {
                    if (code == 14) {
                        rememberPacket(frame);
                        this.listener.postErrorCode(ErrorCode2.INPUT_INVALID, "");
                        return;
                    }
                    // Codes 15 to 19 and 21 and above are not remembered and produce no callback.
                    if (code != 20) {
                        SwipeDeviceController.sendByteCommandAck(tag);
                        return;
                    }
                    result = EmvResult3.ICC_CARD_REMOVED;
                }
                // The result map from this branch is always empty.
                Hashtable data = new Hashtable();
                rememberPacket(frame);
                this.listener.postEmvResult(result, data);
                return;
            }
            // Tag 27 forwards the rebuilt hex as a label once all packets are in.
            if (tag == 27) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postLabel(text);
                    return;
                }
                return;
            }
            // Tag 29 is a single packet: the whole payload, with no packet header, is posted as
            // hex.
            if (tag == 29) {
                String text = HexUtil.bytesToHex(frame.getPayload());
                rememberPacket(frame);
                this.listener.postPrompt(text);
                return;
            }
            // Tag -127 (0x81 unsigned) carries no data that is read here.
            if (tag == -127) {
                rememberPacket(frame);
                this.listener.postTerminalTimeRequest();
                return;
            }
            // Tag 33 maps display codes 1 to 27 and 31 to messages.
            if (tag == 33) {
                byte code = frame.getPayload()[0];
                DisplayMessage message;
                if (code == 1) {
                    message = DisplayMessage.AMOUNT;
                } else if (code == 2) {
                    message = DisplayMessage.AMOUNT_OK_OR_NOT;
                } else if (code == 3) {
                    message = DisplayMessage.APPROVED;
                } else if (code == 4) {
                    message = DisplayMessage.CALL_YOUR_BANK;
                } else if (code == 5) {
                    message = DisplayMessage.CANCEL_OR_ENTER;
                } else if (code == 6) {
                    message = DisplayMessage.CARD_ERROR;
                } else if (code == 7) {
                    message = DisplayMessage.DECLINED;
                } else if (code == 8) {
                    message = DisplayMessage.ENTER_AMOUNT;
                } else if (code == 9) {
                    message = DisplayMessage.ENTER_PIN;
                } else if (code == 10) {
                    message = DisplayMessage.INCORRECT_PIN;
                } else if (code == 11) {
                    message = DisplayMessage.INSERT_CARD;
                } else if (code == 12) {
                    message = DisplayMessage.NOT_ACCEPTED;
                } else if (code == 13) {
                    message = DisplayMessage.PIN_OK;
                } else if (code == 14) {
                    message = DisplayMessage.PLEASE_WAIT;
                } else if (code == 15) {
                    message = DisplayMessage.PROCESSING_ERROR;
                } else if (code == 16) {
                    message = DisplayMessage.REMOVE_CARD;
                } else if (code == 17) {
                    message = DisplayMessage.USE_CHIP_READER;
                } else if (code == 18) {
                    message = DisplayMessage.USE_MAG_STRIPE;
                } else if (code == 19) {
                    message = DisplayMessage.TRY_AGAIN;
                } else if (code == 20) {
                    message = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                } else if (code == 21) {
                    message = DisplayMessage.TRANSACTION_TERMINATED;
                } else if (code == 22) {
                    message = DisplayMessage.TRY_ANOTHER_INTERFACE;
                } else if (code == 23) {
                    message = DisplayMessage.ONLINE_REQUIRED;
                } else if (code == 24) {
                    message = DisplayMessage.PROCESSING;
                } else if (code == 25) {
                    message = DisplayMessage.WELCOME;
                } else if (code == 26) {
                    message = DisplayMessage.PRESENT_ONLY_ONE_CARD;
                } else if (code == 27) {
                    message = DisplayMessage.CAPK_LOADING_FAILED;
                } else {
                    // Unmapped codes, including 28 to 30, zero and negative bytes, are
                    // acknowledged, but nothing is shown.
                    if (code != 31) {
                        rememberPacket(frame);
                        return;
                    }
                    message = DisplayMessage.LAST_PIN_TRY;
                }
                rememberPacket(frame);
                this.listener.postDisplayText(message);
                return;
            }
            // Tags 35 and 37 only acknowledge and notify.
            if (tag == 35) {
                rememberPacket(frame);
                this.listener.postClearDisplay();
                return;
            }
            if (tag == 37) {
                rememberPacket(frame);
                this.listener.postFinalConfirmRequest();
                return;
            }
            // Tag 39 is a power-on ICC reply: bytes 0 to 9 are a KSN, bytes 10 and 11 a big-endian
            // length, then data, then a one-byte checksum.
            if (tag == 39) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0) {
                    byte[] body = new byte[payload.length - 1];
                    System.arraycopy(payload, 0, body, 0, body.length);
                    // The last byte, masked to 0..255, must equal Checksum.sum over all the bytes
                    // before it.
                    if ((payload[payload.length - 1] & 0xff) == Checksum.sum(body)) {
                        byte[] ksn = new byte[10];
                        System.arraycopy(payload, 0, ksn, 0, ksn.length);
                        int length = (payload[10] & 0xff) << 8 | payload[11] & 0xff;
                        // The data excludes the header and the checksum: a 20-byte payload gives
                        // bytes 12 to 18, seven bytes. The declared length is passed along and not
                        // compared with it.
                        byte[] data = new byte[payload.length - 13];
                        System.arraycopy(payload, 12, data, 0, data.length);
                        rememberPacket(frame);
                        this.listener.postPowerOnIccResult(true, HexUtil.bytesToHex(ksn), HexUtil.bytesToHex(data), length);
                        return;
                    }
                    rememberPacket(frame);
                    this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                    return;
                }
                // A null or empty payload reports a failed power-on with empty values.
                rememberPacket(frame);
                this.listener.postPowerOnIccResult(false, "", "", 0);
                return;
            }
            // Tag 41: byte 0 equal to 0 means power-off succeeded, anything else means it failed;
            // the frame is acknowledged either way.
            if (tag == 41) {
                byte code = frame.getPayload()[0];
                rememberPacket(frame);
                if (code == 0) {
                    this.listener.postPowerOffIccResult(true);
                    return;
                }
                this.listener.postPowerOffIccResult(false);
                return;
            }
            // Tag 119 carries a checksummed reply in which byte 0 selects the kind, byte 1 is the
            // value length and the value starts at byte 2.
            if (tag == 119) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0) {
                    byte[] body = new byte[payload.length - 1];
                    System.arraycopy(payload, 0, body, 0, body.length);
                    if ((payload[payload.length - 1] & 0xff) == Checksum.sum(body)) {
                        byte[] value = new byte[payload[1] & 0xff];
                        System.arraycopy(payload, 2, value, 0, value.length);
                        rememberPacket(frame);
                        // Kind 33 goes to onTagReply and kind 27 to onReplyFinal; any other kind
                        // becomes an unknown error after the acknowledgement.
                        if (payload[0] == 33) {
                            this.listener.onTagReply(HexUtil.bytesToHex(value));
                            return;
                        }
                        if (payload[0] == 27) {
                            this.listener.onReplyFinal(HexUtil.bytesToHex(value));
                            return;
                        }
                        this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                        return;
                    }
                    rememberPacket(frame);
                    this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                    return;
                }
                // A null or empty payload posts an empty exchange result.
                rememberPacket(frame);
                this.listener.postViposExchangeApduResult("");
                return;
            }
            // Tag 121 rebuilds its packets first and then checksums the rebuilt bytes: bytes 0 and
            // 1 are a big-endian length, then data, then a one-byte checksum.
            if (tag == 121) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0) {
                    String text = readText(frame);
                    if (text != null) {
                        byte[] raw = HexUtil.hexToBytes(text);
                        byte[] body = new byte[raw.length - 1];
                        System.arraycopy(raw, 0, body, 0, body.length);
                        if ((raw[raw.length - 1] & 0xff) == Checksum.sum(body)) {
                            int length = (raw[0] & 0xff) << 8 | raw[1] & 0xff;
                            byte[] data = new byte[raw.length - 3];
                            System.arraycopy(raw, 2, data, 0, data.length);
                            // With hasLinkedCommand set, the padded-result callback is used and
                            // the declared length is dropped.
                            if (SwipeDeviceController.hasLinkedCommand) {
                                this.listener.postApduResultWithPkcs7Padding(true, HexUtil.bytesToHex(data));
                                return;
                            }
                            this.listener.postApduResult(true, HexUtil.bytesToHex(data), length);
                            return;
                        }
                        // A checksum failure posts an error; the last packet was already
                        // remembered by readText.
                        this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                        return;
                    }
                    return;
                }
                // An empty payload reports failure through whichever callback hasLinkedCommand
                // selects.
                rememberPacket(frame);
                if (SwipeDeviceController.hasLinkedCommand) {
                    this.listener.postApduResultWithPkcs7Padding(false, "");
                    return;
                }
                this.listener.postApduResult(false, "", 0);
                return;
            }
            // Tag 45 rebuilds a masked card number from its packets; an empty payload reports
            // failure.
            if (tag == 45) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0) {
                    String text = readText(frame);
                    if (text != null) {
                        this.listener.postMaskedPan(true, text);
                        return;
                    }
                    return;
                }
                rememberPacket(frame);
                this.listener.postMaskedPan(false, "");
                return;
            }
            // Tag 55: bytes 0 and 1 give a big-endian length and the rest is data, with no
            // checksum. A one-byte payload throws when byte 1 is read and ends in the catch.
            if (tag == 55) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0) {
                    int length = (payload[0] & 0xff) << 8 | payload[1] & 0xff;
                    byte[] data = new byte[payload.length - 2];
                    System.arraycopy(payload, 2, data, 0, data.length);
                    rememberPacket(frame);
                    this.listener.postPowerOnNfcResult(true, HexUtil.bytesToHex(data), length);
                    return;
                }
                rememberPacket(frame);
                this.listener.postPowerOnNfcResult(false, "", 0);
                return;
            }
            // Tag 57 reads only byte 0, so an empty payload throws into the catch.
            if (tag == 57) {
                if (frame.getPayload()[0] == 0) {
                    rememberPacket(frame);
                    this.listener.postPowerOffNfcResult(true);
                    return;
                }
                rememberPacket(frame);
                this.listener.postPowerOffNfcResult(false);
                return;
            }
            // Tag 65 holds a 10-byte KSN followed by an 8-byte epb value. Bytes past 17 are
            // ignored, and fewer than 18 bytes throw into the catch.
            if (tag == 65) {
                byte[] payload = frame.getPayload();
                byte[] ksn = new byte[10];
                System.arraycopy(payload, 0, ksn, 0, ksn.length);
                byte[] epb = new byte[8];
                System.arraycopy(payload, 10, epb, 0, epb.length);
                rememberPacket(frame);
                Hashtable pinData = new Hashtable();
                pinData.put("epb", HexUtil.bytesToHex(epb));
                pinData.put("ksn", HexUtil.bytesToHex(ksn));
                this.listener.postEncryptPinResult(pinData);
                return;
            }
            // Tag 67 returns encrypted data, possibly over several packets, each packet with its
            // own trailing checksum.
            if (tag == 67) {
                byte[] payload = frame.getPayload();
                // A one-byte payload is the device's communication error reply.
                if (payload.length == 1) {
                    rememberPacket(frame);
                    this.listener.postErrorCode(ErrorCode2.COMM_ERROR, "");
                    return;
                }
                byte[] body = new byte[payload.length - 1];
                System.arraycopy(payload, 0, body, 0, body.length);
                if ((payload[payload.length - 1] & 0xff) == Checksum.sum(body)) {
                    // same reassembly as readText, without the trailing checksum byte
                    byte[] packet = frame.getPayload();
                    byte[] chunk = new byte[packet.length - 1];
                    System.arraycopy(packet, 0, chunk, 0, chunk.length);
                    int total = chunk[0] & 0xff;
                    int index = chunk[1] & 0xff;
                    if (index == 1) {
                        this.buffer.reset();
                        this.packetIndex = 0;
                    }
                    String hex;
                    // Unlike readText, an out-of-order packet still falls through to the
                    // background task below, after its sendByteCommandAck.
                    if (this.packetIndex + 1 != index) {
                        SwipeDeviceController.sendByteCommandAck(frame.getCommandId());
                        hex = null;
                    } else {
                        this.buffer.write(chunk, 2, chunk.length - 2);
                        this.packetIndex++;
                        rememberPacket(frame);
                        if (index == total) {
                            hex = HexUtil.bytesToHex(this.buffer.toByteArray());
                        } else {
                            hex = null;
                        }
                    }
                    if (hex != null) {
                        // The rebuilt data starts with a 10-byte KSN (20 hex characters), and the
                        // rest is encData. Fewer than 10 bytes throw into the catch.
                        String ksn = hex.substring(0, 20);
                        String encData = hex.substring(20);
                        Hashtable result = new Hashtable();
                        result.put("ksn", ksn);
                        result.put("encData", encData);
                        this.listener.postEncryptDataResult(true, result);
                        return;
                    }
                    // While packets are still missing, a new DelayedNextDataBlockTask thread is
                    // started for each such packet.
                    new Thread(new DelayedNextDataBlockTask(this)).start();
                    return;
                }
                // A checksum failure is remembered and reported as unknown.
                rememberPacket(frame);
                this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                return;
            }
            // Tag 69 forwards the payload as hex, or an empty string when there is none.
            if (tag == 69) {
                byte[] payload = frame.getPayload();
                String message = "";
                if (payload != null && payload.length > 0) {
                    message = HexUtil.bytesToHex(payload);
                }
                rememberPacket(frame);
                this.listener.postVerifyIdRequest(message);
                return;
            }
            // Tag 71 maps byte 0 to a TagResult; codes above 3 or negative bytes are acknowledged
            // and reported as unknown.
            if (tag == 71) {
                byte code = frame.getPayload()[0];
                rememberPacket(frame);
                if (code == 0) {
                    this.listener.postUpdateTerminalSettingResult(TagResult.SUCCESS);
                    return;
                }
                if (code == 1) {
                    this.listener.postUpdateTerminalSettingResult(TagResult.TAG_NOT_FOUND);
                    return;
                }
                if (code == 2) {
                    this.listener.postUpdateTerminalSettingResult(TagResult.LENGTH_INCORRECT);
                    return;
                }
                if (code == 3) {
                    this.listener.postUpdateTerminalSettingResult(TagResult.TLV_INCORRECT);
                    return;
                }
                this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                return;
            }
            // Tag 73: byte 0 is a status, and on success the remaining bytes are the setting
            // value, as hex.
            if (tag == 73) {
                byte code = frame.getPayload()[0];
                if (code == 0) {
                    byte[] value = new byte[frame.getPayload().length - 1];
                    System.arraycopy(frame.getPayload(), 1, value, 0, value.length);
                    String text = HexUtil.bytesToHex(value);
                    rememberPacket(frame);
                    this.listener.postReadTerminalSettingResult(TagResult.SUCCESS, text);
                    return;
                }
                if (code == 1) {
                    rememberPacket(frame);
                    this.listener.postReadTerminalSettingResult(TagResult.TAG_NOT_FOUND, "");
                    return;
                }
                if (code == 2) {
                    rememberPacket(frame);
                    this.listener.postReadTerminalSettingResult(TagResult.TAG_INCORRECT, "");
                    return;
                }
                rememberPacket(frame);
                this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                return;
            }
            // Tag 75 only records whether the payload equals ReaderGlobals.expectedReply; it sends
            // no acknowledgement and notifies no listener.
            if (tag == 75) {
                byte[] payload = frame.getPayload();
                if (bytesEqual(payload, ReaderGlobals.expectedReply)) {
                    ReaderGlobals.setMatched(true);
                    return;
                }
                ReaderGlobals.setMatched(false);
                return;
            }
            // Tag 81: the 0x80 flag bit decides where the three key bytes sit, at offset 0 when
            // clear and at offset 2 when set. Payloads that are too short get sendByteCommandAck,
            // and this branch never calls rememberPacket.
            if (tag == 81) {
                byte[] payload = frame.getPayload();
                byte[] key = new byte[3];
                if ((frame.getFlags() & 0x80) == 0) {
                    if (payload.length >= 3) {
                        System.arraycopy(payload, 0, key, 0, key.length);
                        this.listener.storePinKey(key);
                        return;
                    }
                    SwipeDeviceController.sendByteCommandAck(tag);
                    return;
                }
                if (payload.length >= 5) {
                    System.arraycopy(payload, 2, key, 0, key.length);
                    this.listener.storePinKey(key);
                    return;
                }
                SwipeDeviceController.sendByteCommandAck(tag);
                return;
            }
            // Tag 59: bytes 0 and 1 are a big-endian length and the rest is data. A single data
            // byte 01 or 02 with length 1 is a status, not data.
            if (tag == 59) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0 && payload.length != 1) {
                    int length = (payload[0] & 0xff) << 8 | payload[1] & 0xff;
                    byte[] data = new byte[payload.length - 2];
                    System.arraycopy(payload, 2, data, 0, data.length);
                    rememberPacket(frame);
                    String hex = HexUtil.bytesToHex(data);
                    if (hex.equals("01") && length == 1) {
                        this.listener.postNfcDataResult(CommandResult.NO_RESPONSE, "", 0);
                        return;
                    }
                    if (hex.equals("02") && length == 1) {
                        this.listener.postNfcDataResult(CommandResult.NOT_YET_POWER_ON, "", 0);
                        return;
                    }
                    this.listener.postNfcDataResult(CommandResult.SUCCESS, HexUtil.bytesToHex(data), length);
                    return;
                }
                // Payloads of zero or one byte are reported as no response.
                rememberPacket(frame);
                this.listener.postNfcDataResult(CommandResult.NO_RESPONSE, "", 0);
                return;
            }
            // Tag 61 checks the checksum and length layout, but every valid outcome ends in
            // postEmpty, and no path here calls rememberPacket.
            if (tag == 61) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0 && payload.length != 1) {
                    byte[] body = new byte[payload.length - 1];
                    System.arraycopy(payload, 0, body, 0, body.length);
                    if ((payload[payload.length - 1] & 0xff) == Checksum.sum(body)) {
                        int length = (body[0] & 0xff) << 8 | body[1] & 0xff;
                        byte[] data = new byte[body.length - 2];
                        System.arraycopy(body, 2, data, 0, data.length);
                        String hex = HexUtil.bytesToHex(data);
                        if (hex.equals("01") && length == 1) {
                            this.listener.postEmpty();
                            return;
                        }
                        if (hex.equals("02") && length == 1) {
                            this.listener.postEmpty();
                            return;
                        }
                        HexUtil.bytesToHex(body);
                        this.listener.postEmpty();
                        return;
                    }
                    this.listener.postErrorCode(ErrorCode2.UNKNOWN, "");
                    return;
                }
                this.listener.postEmpty();
                return;
            }
            // Tag 43 carries key serial numbers at fixed offsets: PIN at 0-9, track at 10-19, EMV
            // at 20-29 and uid at 30-41. At least 42 bytes are needed, or the copy throws into the
            // catch.
            if (tag == 43) {
                byte[] payload = frame.getPayload();
                if (payload != null && payload.length != 0) {
                    Hashtable ksnTable = new Hashtable();
                    byte[] pinKsnBytes = new byte[10];
                    byte[] trackKsnBytes = new byte[10];
                    byte[] emvKsnBytes = new byte[10];
                    byte[] uidBytes = new byte[12];
                    System.arraycopy(payload, 0, pinKsnBytes, 0, pinKsnBytes.length);
                    System.arraycopy(payload, 10, trackKsnBytes, 0, trackKsnBytes.length);
                    System.arraycopy(payload, 20, emvKsnBytes, 0, emvKsnBytes.length);
                    System.arraycopy(payload, 30, uidBytes, 0, uidBytes.length);
                    String pinKsn = HexUtil.bytesToHex(pinKsnBytes);
                    String trackKsn = HexUtil.bytesToHex(trackKsnBytes);
                    String emvKsn = HexUtil.bytesToHex(emvKsnBytes);
                    // Same PIN KSN rewrite as in the tag 9 report.
                    if (pinKsn.startsWith("888888") && (trackKsn.startsWith("8001") || trackKsn.startsWith("8002")
                            || trackKsn.startsWith("8003") || trackKsn.startsWith("8004") || trackKsn.startsWith("8005")
                            || trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008"))) {
                        pinKsn = new StringBuilder(String.valueOf(trackKsn.substring(0, 4))).append("01").append(pinKsn.substring(6)).toString();
                    }
                    String csn = "";
                    if (payload.length >= 52) {
                        byte[] csnBytes = new byte[10];
                        System.arraycopy(payload, 42, csnBytes, 0, csnBytes.length);
                        csn = HexUtil.bytesToHex(csnBytes);
                    }
                    // Byte 52 is a CSN length; the CSN it declares replaces the fixed one when the
                    // payload holds that many bytes after it.
                    if (payload.length >= 53) {
                        byte csnLength = payload[52];
                        if (payload.length >= csnLength + 53) {
                            byte[] csnBytes = new byte[csnLength];
                            System.arraycopy(payload, 53, csnBytes, 0, csnBytes.length);
                            csn = HexUtil.bytesToHex(csnBytes);
                        }
                    }
                    ksnTable.put("pinKsn", pinKsn);
                    ksnTable.put("trackKsn", trackKsn);
                    ksnTable.put("emvKsn", emvKsn);
                    ksnTable.put("uid", HexUtil.bytesToHex(uidBytes));
                    ksnTable.put("csn", csn);
                    rememberPacket(frame);
                    this.listener.postKsn(ksnTable);
                    return;
                }
                // An empty payload posts null instead of a table.
                rememberPacket(frame);
                this.listener.postKsn(null);
                return;
            }
            // Tags 77, -107, -105 and -109 pass the rebuilt hex straight through, with no FF61
            // handling.
            if (tag == 77) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postBatchData(text);
                    return;
                }
                return;
            }
            if (tag == -107) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postOnlineProcessRequest(text);
                    return;
                }
                return;
            }
            if (tag == -105) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postOnlineProcessRequest(text);
                    return;
                }
                return;
            }
            if (tag == -109) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postBatchData(text);
                    return;
                }
                return;
            }
            // Tag 97 parses the rebuilt hex as TLV and flattens it into CapkItem entries.
            if (tag == 97) {
                String text = readText(frame);
                if (text != null) {
                    List entries = toEntries(TlvParser.parse(text));
                    this.listener.postCapkList(entries);
                    return;
                }
                return;
            }
            // Only the first entry is delivered; an empty result posts null.
            if (tag == 101) {
                String text = readText(frame);
                if (text != null) {
                    List entries = toEntries(TlvParser.parse(text));
                    if (entries.size() > 0) {
                        this.listener.postCapkItem((CapkItem) entries.get(0));
                        return;
                    }
                    this.listener.postCapkItem(null);
                    return;
                }
                return;
            }
            // Tag 103 is a single packet whose payload is TLV. The DF824A value is reported, or an
            // empty string when that value is null.
            if (tag == 103) {
                if (frame.getPayload() != null && frame.getPayload().length != 0) {
                    String hex = HexUtil.bytesToHex(frame.getPayload());
                    String value = TlvParser.findTag(TlvParser.parse(hex), "DF824A").value;
                    if (value == null) {
                        rememberPacket(frame);
                        this.listener.postCapkLocation("");
                        return;
                    }
                    rememberPacket(frame);
                    this.listener.postCapkLocation(value);
                    return;
                }
                rememberPacket(frame);
                this.listener.postCapkLocation("");
                return;
            }
            // Tag 105 acknowledges before reading byte 0, so an empty payload throws after the
            // acknowledgement has already been sent.
            if (tag == 105) {
                rememberPacket(frame);
                if (frame.getPayload()[0] == 0) {
                    this.listener.postUpdateCapkResult(true);
                    return;
                }
                this.listener.postUpdateCapkResult(false);
                return;
            }
            // Tag 107 turns the TLV into a DF24-to-9F06 map.
            if (tag == 107) {
                String text = readText(frame);
                if (text != null) {
                    Hashtable pairs = mapTagPairs(TlvParser.parse(text));
                    this.listener.postEmvReportList(pairs);
                    return;
                }
                return;
            }
            if (tag == 109) {
                String text = readText(frame);
                if (text != null) {
                    this.listener.postEmvReport(text);
                    return;
                }
                return;
            }
            // Tag 78 posts power-down without acknowledging.
            if (tag == 78) {
                this.listener.postPowerDown();
                return;
            }
            // Any other tag is handed to a DeviceInfoParseTask on a new thread, and this method
            // sends no acknowledgement for it.
            byte[] payload = frame.getPayload();
            new Thread(new DeviceInfoParseTask(this, payload)).start();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            SwipeDeviceController.sendByteCommandAck(tag);
            return;
        }
    }

    /**
     * Walks a parsed TLV list and returns one CapkItem per FF8242 node, recursing into FF8241
     * nodes so nested lists come out flat, in order; other tags are skipped. A repeated child tag
     * overwrites the earlier value, and a child tag not listed leaves no trace.
     */
    private List toEntries(List list) {
        List entries = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            TlvNode node = (TlvNode) list.get(i);
            if (node.tag.equalsIgnoreCase("FF8242")) {
                List children = node.children;
                CapkItem item = new CapkItem();
                for (int j = 0; j < children.size(); j++) {
                    TlvNode child = (TlvNode) children.get(j);
                    if (child.tag.equalsIgnoreCase("DF824A")) {
                        item.location = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824B")) {
                        item.rid = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824D")) {
                        item.modulus = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824E")) {
                        item.df824e = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824F")) {
                        item.df824f = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF8250")) {
                        item.df8250 = child.value;
                    } else if (child.tag.equalsIgnoreCase("9F22")) {
                        item.index = child.value;
                    }
                }
                entries.add(item);
            } else if (node.tag.equalsIgnoreCase("FF8241")) {
                entries.addAll(toEntries(node.children));
            }
        }
        return entries;
    }

    /**
     * Builds a map from top-level FF8240 nodes, using each node's DF24 child as the key and its
     * 9F06 child as the value. A missing child leaves "", a key seen twice keeps the later value,
     * and nested nodes are not searched.
     */
    private static Hashtable mapTagPairs(List list) {
        Hashtable pairs = new Hashtable();
        for (int i = 0; i < list.size(); i++) {
            TlvNode node = (TlvNode) list.get(i);
            if (node.tag.equalsIgnoreCase("FF8240")) {
                List children = node.children;
                String key = "";
                String value = "";
                for (int j = 0; j < children.size(); j++) {
                    TlvNode child = (TlvNode) children.get(j);
                    if (child.tag.equalsIgnoreCase("DF24")) {
                        key = child.value;
                    } else if (child.tag.equalsIgnoreCase("9F06")) {
                        value = child.value;
                    }
                }
                pairs.put(key, value);
            }
        }
        return pairs;
    }

    /**
     * Clears repeat detection; afterwards a flagged frame counts as a repeat only if its tag is 0
     * and its payload null. Reassembly state is left as it is.
     */
    protected final void reset() {
        this.lastCommand = 0;
        this.lastPayload = null;
    }

    /**
     * Tag of the last frame acknowledged through rememberPacket, or 0 after reset or before any
     * frame.
     */
    protected final byte getLastCommand() {
        return this.lastCommand;
    }

    /**
     * Records the frame as the last one handled and sends its command byte back as the
     * acknowledgement. Branches call it before the listener, so the device is answered before the
     * callback runs.
     */
    private void rememberPacket(Frame frame) {
        this.lastCommand = frame.getCommandId();
        this.lastPayload = frame.getPayload();
        SwipeDeviceController.sendByteCommand(this.lastCommand);
    }

    // collects multi-packet data; returns the hex text once the last packet arrived
    private String readText(Frame frame) {
        byte[] payload = frame.getPayload();
        // Packet layout: byte 0 is the total count, byte 1 the 1-based index, and the data starts
        // at byte 2. With a total of 3, packets 1 and 2 return null and packet 3 returns the hex
        // of all three data parts joined.
        int total = payload[0] & 0xff;
        int index = payload[1] & 0xff;
        if (index == 1) {
            this.buffer.reset();
            this.packetIndex = 0;
        }
        // A packet that is not the next expected one is answered with sendByteCommandAck and not
        // remembered; the partial buffer stays as it is until index 1 restarts it.
        if (this.packetIndex + 1 != index) {
            SwipeDeviceController.sendByteCommandAck(frame.getCommandId());
            return null;
        }
        this.buffer.write(payload, 2, payload.length - 2);
        this.packetIndex++;
        // Every accepted packet is acknowledged, not only the last.
        rememberPacket(frame);
        if (index == total) {
            // Callers get hex, so branches that need bytes convert it back with
            // HexUtil.hexToBytes.
            return HexUtil.bytesToHex(this.buffer.toByteArray());
        }
        return null;
    }

    /**
     * Compares contents with null handling: two nulls are equal, a single null is unequal, and
     * otherwise the lengths and then each byte must match.
     */
    private static boolean bytesEqual(byte[] left, byte[] right) {
        if (left == null && right == null) {
            return true;
        }
        if (left == null && right != null) {
            return false;
        }
        if (left != null && right == null) {
            return false;
        }
        if (left.length != right.length) {
            return false;
        }
        for (int index = 0; index < left.length; index++) {
            if (left[index] != right[index]) {
                return false;
            }
        }
        return true;
    }

    static {
        // The percentage loop in the device info branch stops at the first value not exceeded, so
        // it relies on these values staying in ascending order.
        double[] curve = new double[]{3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.83, 3.837, 3.843, 3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.94, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.11};
        batteryCurve = curve;
        headerBytes = new byte[]{-21, -79, 31, -111};
        cipherSpec = new byte[]{68, 69, 83, 101, 100, 101, 47, 69};
    }
}
