/*
 * Decodes each frame the reader sends, keyed by its command byte, and turns it into a callback on
 * the owning controller, usually after a status frame that acknowledges it. dispatch slices fixed
 * offsets or length-prefixed fields out of the frame body and maps result bytes onto result enums.
 * Payloads that arrive in numbered parts are joined in a byte buffer shared by assemblePart and
 * the command 67 handler, while command 7 keeps its own part counter; each sequence restarts at
 * part 1. acknowledge records the command in lastCommand, which getLastCommand reports and
 * resetLastCommand clears. An exception inside dispatch is printed and answered with
 * sendStatusFrameAck instead of a callback.
 */
package unnamed;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class WisePadDispatcher {
    /**
     * Controller that receives every callback and sends the status frames; set once by the
     * constructor.
     */
    WisePadController device;
    protected static final byte[] legacyKeyBytes = {95, 79, 64, 110, 65, 102, 17, 125};
    /**
     * Command byte of the frame most recently passed to acknowledge; resetLastCommand puts it back
     * to 0. Frames answered only through sendStatusFrameAck leave it unchanged.
     */
    private byte lastCommand;
    /**
     * Bytes gathered so far for a multi-part payload, with each part's two leading counter bytes
     * dropped; shared by assemblePart and the command 67 handler, and cleared whenever a part
     * numbered 1 arrives.
     */
    private ByteArrayOutputStream partBuffer = new ByteArrayOutputStream();
    /**
     * Count of in-order parts appended to partBuffer; the next accepted part must carry number
     * receivedParts + 1.
     */
    private int receivedParts = 0;
    /**
     * Names gathered by the command 7 handler; replaced by a new list on each part numbered 1 and
     * handed to onRequestSelectApplication when the last part arrives.
     */
    private ArrayList pendingParts;
    /**
     * Number of command 7 parts accepted since the last part 1, used like receivedParts to skip
     * parts that arrive out of order.
     */
    private int partIndex = 0;
    protected static final byte[] ackBytes = {-60, 29, 69, 113};
    // Battery voltage thresholds, one per 5 percent step
    private static final double[] batteryVoltages = {3.402d, 3.561d, 3.609d, 3.63d, 3.653d, 3.671d, 3.689d, 3.7d, 3.713d, 3.726d, 3.745d, 3.762d, 3.783d, 3.807d, 3.833d, 3.864d, 3.893d, 3.927d, 3.963d, 4.002d, 4.044d};

    protected WisePadDispatcher(WisePadController wisePadController) {
        this.device = wisePadController;
    }

    /**
     * Synchronized so frames are handled one at a time, since the part counters and buffers above
     * carry state across calls. Most handlers read the body, call acknowledge, then raise the
     * callback; some acknowledge first, and multi-part handlers leave acknowledgement to
     * assemblePart. Where a result byte has no mapping, some handlers answer with
     * sendStatusFrameAck and return with no callback, while others acknowledge and report onError,
     * and a few do nothing at all.
     */
    protected final synchronized void dispatch(CommandFrame commandFrame) {
        byte command = commandFrame.getCommand();
        try {
            // Body byte 0 is a status; on 0 the remaining bytes are decoded with the platform
            // default charset as the entered number. Status values other than the five listed get
            // neither an acknowledgement nor a callback.
            if (command == 115) {
                byte[] data = commandFrame.getData();
                if (data[0] == 0) {
                    byte[] number = new byte[(data.length - 1)];
                    System.arraycopy(data, 1, number, 0, number.length);
                    acknowledge(commandFrame);
                    this.device.onReturnPhoneNumber(PinEntryResult2.ENTERED, new String(number));
                } else if (data[0] == -31) {
                    acknowledge(commandFrame);
                    this.device.onReturnPhoneNumber(PinEntryResult2.TIMEOUT, "");
                } else if (data[0] == -30) {
                    acknowledge(commandFrame);
                    this.device.onReturnPhoneNumber(PinEntryResult2.WRONG_LENGTH, "");
                } else if (data[0] == -29) {
                    acknowledge(commandFrame);
                    this.device.onReturnPhoneNumber(PinEntryResult2.CANCEL, "");
                } else if (data[0] == -28) {
                    acknowledge(commandFrame);
                    this.device.onReturnPhoneNumber(PinEntryResult2.BYPASS, "");
                }
            } else if (command == 123) {
                // Nothing happens until the last part arrives; the joined hex is then turned back
                // into bytes and byte 0 picks the result. Statuses 4, 7 and 9 carry TLV data after
                // byte 0, decoded through TlvDecoder into a table.
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    byte[] result = HexUtil2.hexToBytes(assembled);
                    byte status = result[0];
                    if (status == 0) {
                        this.device.onReturnCheckCardResult(CardReadResult.NONE);
                    } else if (status == 1) {
                        this.device.onReturnCheckCardResult(CardReadResult.ICC);
                    } else if (status == 2) {
                        this.device.onReturnCheckCardResult(CardReadResult.NOT_ICC);
                    } else if (status == 3) {
                        this.device.onReturnCheckCardResult(CardReadResult.BAD_SWIPE);
                    } else if (status == 4) {
                        byte[] cardData = new byte[(result.length - 1)];
                        System.arraycopy(result, 1, cardData, 0, cardData.length);
                        this.device.onReturnCheckCardResultData(CardReadResult.MCR, TlvDecoder.toHashtable(new TlvDecoder(this, cardData, (byte) 0)));
                    } else if (status == 5) {
                        this.device.onReturnCheckCardResult(CardReadResult.MAG_HEAD_FAIL);
                    } else if (status == 6) {
                        this.device.onReturnCheckCardResult(CardReadResult.NO_RESPONSE);
                    } else if (status == 7) {
                        byte[] cardData = new byte[(result.length - 1)];
                        System.arraycopy(result, 1, cardData, 0, cardData.length);
                        this.device.onReturnCheckCardResultData(CardReadResult.TRACK2_ONLY, TlvDecoder.toHashtable(new TlvDecoder(this, cardData, (byte) 0)));
                    } else if (status == 9) {
                        // Status 9 may come with no TLV data, in which case the callback receives
                        // null instead of a table.
                        if (result.length > 1) {
                            byte[] cardData = new byte[(result.length - 1)];
                            System.arraycopy(result, 1, cardData, 0, cardData.length);
                            this.device.onReturnCheckCardResultData(CardReadResult.USE_ICC_CARD, TlvDecoder.toHashtable(new TlvDecoder(this, cardData, (byte) 0)));
                        } else {
                            this.device.onReturnCheckCardResultData(CardReadResult.USE_ICC_CARD, null);
                        }
                    } else if (status == 10) {
                        this.device.onReturnCancelCheckCardResult(true);
                    } else if (status == 11) {
                        this.device.onReturnCheckCardResult(CardReadResult.KEY_ERROR);
                    }
                    // The controller's resetAmount runs for every completed result except status
                    // 3, including status values not mapped above, so a bad swipe is the one case
                    // that leaves it uncalled.
                    if (status != 3) {
                        WisePadController.resetAmount();
                    }
                }
            } else if (command == -121) {
                byte[] data = commandFrame.getData();
                // The body length picks the form: one byte is a pass/fail flag, ten bytes are
                // passed on as a 20-character hex KSN with SUCCESS, and any other length gets only
                // sendStatusFrameAck with no callback.
                if (data.length == 1) {
                    if (data[0] == 0) {
                        acknowledge(commandFrame);
                        this.device.onReturnStartEmvResult(ActionResult.SUCCESS);
                    } else {
                        acknowledge(commandFrame);
                        this.device.onReturnStartEmvResult(ActionResult.FAIL);
                    }
                } else if (data.length == 10) {
                    acknowledge(commandFrame);
                    this.device.onReturnStartEmvResultKsn(ActionResult.SUCCESS, HexUtil2.toHexString(data));
                } else {
                    this.device.sendStatusFrameAck(command);
                }
            } else if (command == 113) {
                byte[] data = commandFrame.getData();
                // All four keys are preset to empty strings so every result, not only ENTERED,
                // gives the callback a table with the same keys; randomNumber and encWorkingKey
                // are not filled in anywhere in this branch.
                Hashtable hashtable = new Hashtable();
                hashtable.put("epb", "");
                hashtable.put("ksn", "");
                hashtable.put("randomNumber", "");
                hashtable.put("encWorkingKey", "");
                // On status 0 the body holds an 8-byte block at offsets 1 to 8 and a 10-byte KSN
                // at offsets 9 to 18, giving 16 and 20 hex characters; when more bytes follow,
                // byte 19 gives the length of a further field starting at offset 20. Status values
                // not listed get no acknowledgement or callback.
                if (data[0] == 0) {
                    byte[] epbBytes = new byte[8];
                    System.arraycopy(data, 1, epbBytes, 0, epbBytes.length);
                    String epb = HexUtil2.toHexString(epbBytes);
                    byte[] ksnBytes = new byte[10];
                    System.arraycopy(data, 9, ksnBytes, 0, ksnBytes.length);
                    String ksn = HexUtil2.toHexString(ksnBytes);
                    if (19 < data.length) {
                        byte[] extraBytes = new byte[(data[19] & 255)];
                        System.arraycopy(data, 20, extraBytes, 0, extraBytes.length);
                        HexUtil2.toHexString(extraBytes);
                    }
                    acknowledge(commandFrame);
                    hashtable.put("epb", epb);
                    hashtable.put("ksn", ksn);
                    this.device.onReturnPinEntryResult(PinResult.ENTERED, hashtable);
                } else if (data[0] == 1) {
                    acknowledge(commandFrame);
                    this.device.onReturnPinEntryResult(PinResult.KEY_ERROR, hashtable);
                } else if (data[0] == 2) {
                    acknowledge(commandFrame);
                    this.device.onReturnPinEntryResult(PinResult.NO_PIN, hashtable);
                } else if (data[0] == -31) {
                    acknowledge(commandFrame);
                    this.device.onReturnPinEntryResult(PinResult.TIMEOUT, hashtable);
                } else if (data[0] == -30) {
                    acknowledge(commandFrame);
                    this.device.onReturnPinEntryResult(PinResult.WRONG_PIN_LENGTH, hashtable);
                } else if (data[0] == -29) {
                    acknowledge(commandFrame);
                    this.device.onReturnPinEntryResult(PinResult.CANCEL, hashtable);
                } else if (data[0] == -28) {
                    acknowledge(commandFrame);
                    this.device.onReturnPinEntryResult(PinResult.BYPASS, hashtable);
                }
            } else if (command == 87) {
                // Body layout: bytes 0 to 1 are the currency code and bytes 2 to 7 the amount
                // digits, both read as hex text, and when the body has at least 14 bytes, bytes 8
                // to 13 hold the cashback in the same form.
                byte[] data = commandFrame.getData();
                byte[] currencyBytes = new byte[2];
                System.arraycopy(data, 0, currencyBytes, 0, currencyBytes.length);
                String currencyCode = HexUtil2.toHexString(currencyBytes);
                byte[] amountBytes = new byte[6];
                System.arraycopy(data, 2, amountBytes, 0, amountBytes.length);
                String amountDigits = HexUtil2.toHexString(amountBytes);
                String cashback = "";
                if (data.length >= 14) {
                    byte[] cashbackBytes = new byte[6];
                    System.arraycopy(data, 8, cashbackBytes, 0, cashbackBytes.length);
                    cashback = HexUtil2.toHexString(cashbackBytes);
                }
                // The currency code's hex text selects the number of decimal places from
                // currencyDecimals; if that lookup yields null, unboxing throws and the outer
                // catch answers. With 2 decimals, digits 000000012345 become 0000000123.45 and
                // then 123.45 once leading zeros are stripped; all-zero digits become .00 and then
                // 0.00 below; with 0 decimals the text ends in a point, which is removed below.
                int decimals = (Integer) WisePadController.currencyDecimals.get(currencyCode);
                // Insert the decimal point and strip leading zeros
                String amount = new StringBuilder(String.valueOf(amountDigits.substring(0, amountDigits.length() - decimals))).append(".").append(amountDigits.substring(amountDigits.length() - decimals)).toString();
                while (amount.startsWith("0")) {
                    amount = amount.substring(1);
                }
                // Cashback goes through the same split and zero stripping only when it was
                // present; otherwise it stays an empty string, which the adjustments below leave
                // untouched because it neither starts nor ends with a point.
                if (!cashback.equals("")) {
                    cashback = new StringBuilder(String.valueOf(cashback.substring(0, cashback.length() - decimals))).append(".").append(cashback.substring(cashback.length() - decimals)).toString();
                    while (cashback.startsWith("0")) {
                        cashback = cashback.substring(1);
                    }
                }
                if (amount.startsWith(".")) {
                    amount = new StringBuilder("0").append(amount).toString();
                }
                if (amount.endsWith(".")) {
                    amount = amount.substring(0, amount.length() - 1);
                }
                if (cashback.startsWith(".")) {
                    cashback = new StringBuilder("0").append(cashback).toString();
                }
                if (cashback.endsWith(".")) {
                    cashback = cashback.substring(0, cashback.length() - 1);
                }
                Hashtable hashtable = new Hashtable();
                hashtable.put("amount", amount);
                hashtable.put("cashbackAmount", cashback);
                hashtable.put("currencyCode", currencyCode);
                acknowledge(commandFrame);
                this.device.onReturnAmount(hashtable);
            } else if (command == 48) {
                // Only a first byte of 0 counts as confirmed; every other value reports false.
                int result = commandFrame.getData()[0] & 255;
                acknowledge(commandFrame);
                boolean confirmed;
                if (result == 0) {
                    confirmed = true;
                } else {
                    confirmed = false;
                }
                this.device.onReturnAmountConfirmResult(confirmed);
            } else if (command == 50) {
                acknowledge(commandFrame);
                this.device.onWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
            } else if (command == 53) {
                acknowledge(commandFrame);
                this.device.onWaitingForCard(CardEntryMode.INSERT);
            } else if (command == 9) {
                // Fixed layout of the body: byte 1 selects the supported tracks, bytes 2 to 3
                // hardware version, 4 to 5 bootloader, 6 to 7 firmware, byte 8 USB flag, byte 9
                // charging flag and bytes 10 to 11 the battery reading. Byte 0 is not read.
                byte[] info = commandFrame.getData();
                Hashtable hashtable = new Hashtable();
                String hardwareVersion = "";
                String batteryPercentage = "";
                String track1Supported = "";
                String track2Supported = "";
                String track3Supported = "";
                String productId = "";
                String pinKsn = "";
                String emvKsn = "";
                String trackKsn = "";
                String coprocessorVersion = "";
                // Track flags are set only for the three codes below; any other byte 1 leaves all
                // three entries as empty strings.
                if (info[1] == 12) {
                    track1Supported = "true";
                    track2Supported = "true";
                    track3Supported = "false";
                } else if (info[1] == 23) {
                    track1Supported = "false";
                    track2Supported = "true";
                    track3Supported = "true";
                } else if (info[1] == 123) {
                    track1Supported = "true";
                    track2Supported = "true";
                    track3Supported = "true";
                }
                // A byte of -1 in either hardware position leaves hardwareVersion empty; otherwise
                // it reads as major.minor, so bytes 1 and 2 give 1.2.
                if (info[2] != -1 && info[3] != -1) {
                    hardwareVersion = new StringBuilder(String.valueOf(info[2] & 255)).append(".").append(info[3] & 255).toString();
                }
                String bootloaderVersion = new StringBuilder(String.valueOf(info[4] & 255)).append(".").append(info[5] & 255).toString();
                String firmwareVersion = new StringBuilder(String.valueOf(info[6] & 255)).append(".").append(info[7] & 255).toString();
                // mainProcessorVersion starts as the plain two-part firmware version, taken before
                // the build suffix is appended below.
                String mainProcessorVersion = firmwareVersion;
                boolean isUsbConnected = info[8] == 1;
                boolean isCharging = info[9] == 1;
                byte[] batteryBytes = new byte[2];
                System.arraycopy(info, 10, batteryBytes, 0, batteryBytes.length);
                // The 16-bit reading is scaled by 69/47/5*3.3/4.096, rounded, and divided by 1000.
                // A raw 0x3D22 (15650) gives about 3702.1, rounded to 3702, so batteryLevel is
                // 3.702.
                String batteryLevel = new StringBuilder().append(Math.round(Integer.parseInt(HexUtil2.toHexString(batteryBytes), 16) / 47.0d * 69.0d / 5.0d * 3.3d / 4.096d) / 1000.0d).toString();
                if (!isCharging) {
                    // Without charging, the loop stops at the first threshold the voltage does not
                    // exceed, keeping the last index passed times 5: 3.702 exceeds the first eight
                    // thresholds, up to 3.7, but not 3.713, so the percentage is 35. A voltage at
                    // or below 3.402, or charging, leaves it empty; above every threshold gives
                    // 100.
                    for (int i = 0; i < batteryVoltages.length && Double.parseDouble(batteryLevel) > batteryVoltages[i]; i++) {
                        batteryPercentage = new StringBuilder().append(i * 5).toString();
                    }
                }
                // offset marks where the next variable-length field starts; it stays at 12 when
                // the body is too short for the extended section, so the TLV check below begins at
                // byte 12.
                int offset = 12;
                // The extended section needs at least 18 bytes: product ID at 12 to 13, a 3-byte
                // build number at 14 to 16 that is appended to firmwareVersion and also used as
                // coprocessorVersion, then four length-prefixed fields from byte 17.
                if (info.length >= 18) {
                    byte[] productBytes = new byte[2];
                    System.arraycopy(info, 12, productBytes, 0, productBytes.length);
                    productId = HexUtil2.toHexString(productBytes);
                    byte[] buildBytes = new byte[3];
                    System.arraycopy(info, 14, buildBytes, 0, buildBytes.length);
                    firmwareVersion = new StringBuilder(String.valueOf(firmwareVersion)).append(".").append(HexUtil2.toHexString(buildBytes)).toString();
                    coprocessorVersion = HexUtil2.toHexString(buildBytes);
                    offset = 18;
                    // Length-prefixed KSN fields follow
                    int length = info[17] & 255;
                    // A zero PIN KSN length keeps offset at 18, so the next length byte is read at
                    // 18; with a length of 10 the KSN fills bytes 18 to 27 and the next length
                    // byte is at 28.
                    if (length > 0) {
                        byte[] field = new byte[length];
                        System.arraycopy(info, 18, field, 0, field.length);
                        pinKsn = HexUtil2.toHexString(field);
                        offset = length + 18;
                    }
                    // Each later field reads its length byte at offset and steps past it, then
                    // past the field; a length byte beyond the end of the body throws into the
                    // outer catch, so the frame ends with sendStatusFrameAck and no device info.
                    length = info[offset++] & 255;
                    if (length > 0) {
                        byte[] field = new byte[length];
                        System.arraycopy(info, offset, field, 0, field.length);
                        emvKsn = HexUtil2.toHexString(field);
                        offset += length;
                    }
                    length = info[offset++] & 255;
                    if (length > 0) {
                        byte[] field = new byte[length];
                        System.arraycopy(info, offset, field, 0, field.length);
                        trackKsn = HexUtil2.toHexString(field);
                        offset += length;
                    }
                    // This fourth field only moves offset past its bytes before the TLV check.
                    length = info[offset++] & 255;
                    if (length > 0) {
                        byte[] field = new byte[length];
                        System.arraycopy(info, offset, field, 0, field.length);
                        HexUtil2.toHexString(field);
                        offset += length;
                    }
                }
                String uid = "";
                String vendorId = "";
                String terminalSettingVersion = "";
                String deviceSettingVersion = "";
                try {
                    // Optional trailing TLV block overrides the fixed fields
                    if (offset < info.length) {
                        // A length byte at offset introduces a TLV block; tags found in it replace
                        // productId and supply uid, vendor ID and the two setting versions, while
                        // the D7 and DF10 values are hex-decoded into text for the processor
                        // versions. An exception inside this try is swallowed, keeping whatever
                        // values were assigned before it.
                        int tlvLength = info[offset] & 255;
                        offset++;
                        byte[] tlvBytes = new byte[tlvLength];
                        System.arraycopy(info, offset, tlvBytes, 0, tlvLength);
                        List tlvList = TlvDecoder.parse(HexUtil2.toHexString(tlvBytes));
                        TlvNode productTag = TlvDecoder.lookupTag(tlvList, "D3");
                        TlvNode uidTag = TlvDecoder.lookupTag(tlvList, "D8");
                        TlvNode vendorTag = TlvDecoder.lookupTag(tlvList, "DF25");
                        TlvNode terminalSettingTag = TlvDecoder.lookupTag(tlvList, "DF5E");
                        TlvNode deviceSettingTag = TlvDecoder.lookupTag(tlvList, "DF5D");
                        TlvNode mainProcessorTag = TlvDecoder.lookupTag(tlvList, "D7");
                        TlvNode coprocessorTag = TlvDecoder.lookupTag(tlvList, "DF10");
                        productId = productTag == null ? productId : productTag.value;
                        uid = uidTag == null ? uid : uidTag.value;
                        vendorId = vendorTag == null ? vendorId : vendorTag.value;
                        terminalSettingVersion = terminalSettingTag == null ? terminalSettingVersion : new String(HexUtil2.hexToBytes(terminalSettingTag.value));
                        deviceSettingVersion = deviceSettingTag == null ? deviceSettingVersion : new String(HexUtil2.hexToBytes(deviceSettingTag.value));
                        mainProcessorVersion = mainProcessorTag == null ? mainProcessorVersion : new String(HexUtil2.hexToBytes(mainProcessorTag.value));
                        coprocessorVersion = coprocessorTag == null ? coprocessorVersion : new String(HexUtil2.hexToBytes(coprocessorTag.value));
                        // With no coprocessor version at this point, firmwareVersion takes the
                        // main processor version and mainProcessorVersion is emptied.
                        if (coprocessorVersion.equals("")) {
                            firmwareVersion = mainProcessorVersion;
                            mainProcessorVersion = "";
                        }
                    }
                } catch (Exception ignored) {
                }
                // productId and productID carry the same value; formatID, isSupportedNfc and csn
                // are always empty here.
                hashtable.put("bootloaderVersion", bootloaderVersion);
                hashtable.put("firmwareVersion", firmwareVersion);
                hashtable.put("isUsbConnected", String.valueOf(isUsbConnected));
                hashtable.put("isCharging", String.valueOf(isCharging));
                hashtable.put("batteryLevel", batteryLevel);
                hashtable.put("batteryPercentage", batteryPercentage);
                hashtable.put("hardwareVersion", hardwareVersion);
                hashtable.put("isSupportedTrack1", track1Supported);
                hashtable.put("isSupportedTrack2", track2Supported);
                hashtable.put("isSupportedTrack3", track3Supported);
                hashtable.put("productId", productId);
                hashtable.put("productID", productId);
                hashtable.put("pinKsn", pinKsn);
                hashtable.put("emvKsn", emvKsn);
                hashtable.put("trackKsn", trackKsn);
                hashtable.put("terminalSettingVersion", terminalSettingVersion);
                hashtable.put("deviceSettingVersion", deviceSettingVersion);
                hashtable.put("vendorID", vendorId);
                hashtable.put("formatID", "");
                hashtable.put("isSupportedNfc", "");
                hashtable.put("uid", uid);
                hashtable.put("csn", "");
                hashtable.put("mainProcessorVersion", mainProcessorVersion);
                hashtable.put("coprocessorVersion", coprocessorVersion);
                // Acknowledgement is sent only after the whole body has been parsed, so a parse
                // failure above is answered through the outer catch instead.
                acknowledge(commandFrame);
                this.device.onReturnDeviceInfo(hashtable);
            } else if (command == 13) {
                acknowledge(commandFrame);
                this.device.onRequestCheckServerConnectivity();
            } else if (command == 11) {
                acknowledge(commandFrame);
                this.device.onRequestPinEntry(PinInputMode.KEYPAD);
            } else if (command == 51) {
                // This handler uses its own status codes, -8 for ENTERED down to -4 for
                // INCORRECT_PIN; unmapped values get sendStatusFrameAck and return before any
                // acknowledgement. The table passed on is always empty.
                byte status = commandFrame.getData()[0];
                PinResult pinStatus;
                if (status == (byte) -8) {
                    pinStatus = PinResult.ENTERED;
                } else if (status == (byte) -1) {
                    pinStatus = PinResult.BYPASS;
                } else if (status == (byte) -2) {
                    pinStatus = PinResult.CANCEL;
                } else if (status == (byte) -3) {
                    pinStatus = PinResult.TIMEOUT;
                } else if (status == (byte) -4) {
                    pinStatus = PinResult.INCORRECT_PIN;
                } else {
                    this.device.sendStatusFrameAck(command);
                    return;
                }
                acknowledge(commandFrame);
                Hashtable hashtable = new Hashtable();
                this.device.onReturnPinEntryResult(pinStatus, hashtable);
            } else if (command == 125) {
                // A non-zero first byte is reported as COMM_ERROR after acknowledging; zero
                // produces no callback.
                byte b = commandFrame.getData()[0];
                acknowledge(commandFrame);
                if (b != 0) {
                    this.device.onError(ErrorCode2.COMM_ERROR, "");
                }
            } else if (command == -111) {
                // The frame is acknowledged before its body goes to the OTA controller singleton:
                // hex text with false when a body exists, or true with an empty string when it is
                // null. Any Throwable from that call, not only an Exception, becomes an UNKNOWN
                // error.
                byte[] data = commandFrame.getData();
                acknowledge(commandFrame);
                try {
                    if (data != null) {
                        BBDeviceOTAController.getInstance(null, null).internalFunction1(false, HexUtil2.toHexString(data));
                    } else {
                        BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
                    }
                } catch (Throwable th) {
                    this.device.onError(ErrorCode2.UNKNOWN, "");
                }
            } else if (command == -93) {
                // Acknowledged with no callback.
                acknowledge(commandFrame);
            } else if (command == -95) {
                acknowledge(commandFrame);
                // The body is TLV data: DE holds a hex status, DF827E the result data and DF827F
                // an error message as hex-encoded bytes.
                List tlvList = TlvDecoder.parse(TlvEncoder.toHexString(commandFrame.getData()));
                String status = TlvDecoder.findTag(tlvList, "DE").value;
                String resultData = TlvDecoder.findTag(tlvList, "DF827E").value;
                String errorHex = TlvDecoder.findTag(tlvList, "DF827F").value;
                if (status != null) {
                    try {
                        boolean success;
                        // Status 00 means success and 01 failure; any other value, or text that
                        // makes parseInt throw, ends in an UNKNOWN error. Only one key goes into
                        // the table, data on success or errorMessage on failure, each empty when
                        // its tag value was null.
                        switch (Integer.parseInt(status, 16)) {
                            case 0:
                                success = true;
                                break;
                            case 1:
                                success = false;
                                break;
                            default:
                                this.device.onError(ErrorCode2.UNKNOWN, "");
                                return;
                        }
                        String data = resultData == null ? "" : resultData;
                        // The error bytes are turned into text with the platform default charset.
                        String errorMessage = errorHex == null ? "" : new String(TlvEncoder.hexToBytes(errorHex));
                        Hashtable hashtable = new Hashtable();
                        if (success) {
                            hashtable.put("data", data);
                        } else {
                            hashtable.put("errorMessage", errorMessage);
                        }
                        this.device.onReturnKeyExchangeResult(success, hashtable);
                    } catch (Exception e) {
                        this.device.onError(ErrorCode2.UNKNOWN, "");
                    }
                } else {
                    this.device.onError(ErrorCode2.UNKNOWN, "");
                }
            } else if (command == 27) {
                // The callback runs once, with the hex of all parts joined, when the last part
                // arrives in order.
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onRequestAdviceProcess(assembled);
                }
            } else if (command == 15) {
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onRequestOnlineProcess(assembled);
                }
            } else if (command == 17) {
                byte[] data = commandFrame.getData();
                EmvResult3 emvResult;
                // The result byte is read unsigned; codes not listed, such as 8 to 12, get only
                // sendStatusFrameAck and no result callback.
                int code = data[0] & 255;
                if (code == 0) {
                    emvResult = EmvResult3.APPROVED;
                } else if (code == 1) {
                    emvResult = EmvResult3.TERMINATED;
                } else if (code == 2) {
                    emvResult = EmvResult3.DECLINED;
                } else if (code == 3) {
                    emvResult = EmvResult3.CANCEL;
                } else if (code == 4) {
                    emvResult = EmvResult3.CAPK_FAIL;
                } else if (code == 5) {
                    emvResult = EmvResult3.NOT_ICC;
                } else if (code == 6) {
                    emvResult = EmvResult3.SELECT_APP_FAIL;
                } else if (code == 7) {
                    emvResult = EmvResult3.DEVICE_ERROR;
                } else if (code == 13) {
                    emvResult = EmvResult3.APPLICATION_BLOCKED;
                } else if (code == 20) {
                    emvResult = EmvResult3.ICC_CARD_REMOVED;
                } else {
                    this.device.sendStatusFrameAck(command);
                    return;
                }
                Hashtable hashtable = new Hashtable();
                // When the body has more than one byte, byte 1 is the receipt length and the
                // receipt starts at byte 2; a length of 0 gives an empty receiptData entry, and a
                // one-byte body gives a table with no receiptData key.
                if (1 < data.length) {
                    byte[] receipt = new byte[(data[1] & 255)];
                    System.arraycopy(data, 2, receipt, 0, receipt.length);
                    hashtable.put("receiptData", HexUtil2.toHexString(receipt));
                }
                acknowledge(commandFrame);
                this.device.onReturnTransactionResult(emvResult, hashtable);
            } else if (command == -127) {
                acknowledge(commandFrame);
                this.device.onRequestTerminalTime();
            } else if (command == 21) {
                // Codes 21, 77 and -109 all hand their joined hex to the same onReturnBatchData
                // callback.
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onReturnBatchData(assembled);
                }
            } else if (command == 77) {
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onReturnBatchData(assembled);
                }
            } else if (command == -109) {
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onReturnBatchData(assembled);
                }
            } else if (command == -107) {
                // Like command 15, codes -107 and -105 deliver their joined payload to
                // onRequestOnlineProcess.
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onRequestOnlineProcess(assembled);
                }
            } else if (command == -105) {
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onRequestOnlineProcess(assembled);
                }
            } else if (command == 25) {
                // Reversal data is joined the same way before onReturnReversalData.
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onReturnReversalData(assembled);
                }
            } else if (command == 29) {
                // The whole body is passed on as hex, with no part counters.
                String hexString = HexUtil2.toHexString(commandFrame.getData());
                acknowledge(commandFrame);
                this.device.onRequestReferProcess(hexString);
            } else if (command == 33) {
                // Every text ID is acknowledged; IDs 1 and 8, and any not listed such as 28 to 30
                // or 32, produce no display request.
                byte textId = commandFrame.getData()[0];
                if (textId == (byte) 1) {
                    acknowledge(commandFrame);
                } else if (textId == (byte) 2) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.AMOUNT_OK_OR_NOT);
                } else if (textId == (byte) 3) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.APPROVED);
                } else if (textId == (byte) 4) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.CALL_YOUR_BANK);
                } else if (textId == (byte) 5) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.CANCEL_OR_ENTER);
                } else if (textId == (byte) 6) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.CARD_ERROR);
                } else if (textId == (byte) 7) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.DECLINED);
                } else if (textId == (byte) 8) {
                    acknowledge(commandFrame);
                } else if (textId == (byte) 9) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.ENTER_PIN);
                } else if (textId == (byte) 10) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.INCORRECT_PIN);
                } else if (textId == (byte) 11) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.INSERT_CARD);
                } else if (textId == (byte) 12) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.NOT_ACCEPTED);
                } else if (textId == (byte) 13) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.PIN_OK);
                } else if (textId == (byte) 14) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.PLEASE_WAIT);
                } else if (textId == (byte) 15) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.PROCESSING_ERROR);
                } else if (textId == (byte) 16) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.REMOVE_CARD);
                } else if (textId == (byte) 17) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.USE_CHIP_READER);
                } else if (textId == (byte) 18) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.USE_MAG_STRIPE);
                } else if (textId == (byte) 19) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.TRY_AGAIN);
                } else if (textId == (byte) 20) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE);
                } else if (textId == (byte) 21) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.TRANSACTION_TERMINATED);
                } else if (textId == (byte) 22) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.TRY_ANOTHER_INTERFACE);
                } else if (textId == (byte) 23) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.ONLINE_REQUIRED);
                } else if (textId == (byte) 24) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.PROCESSING);
                } else if (textId == (byte) 25) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.WELCOME);
                } else if (textId == (byte) 26) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.PRESENT_ONLY_ONE_CARD);
                } else if (textId == (byte) 27) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.CAPK_LOADING_FAILED);
                } else if (textId == (byte) 31) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.LAST_PIN_TRY);
                } else if (textId == (byte) 33) {
                    acknowledge(commandFrame);
                    this.device.onRequestDisplayText(DisplayMessage.SELECT_ACCOUNT);
                } else {
                    acknowledge(commandFrame);
                }
            } else if (command == 45) {
                byte[] data = commandFrame.getData();
                // A null or empty body is acknowledged and reported as a failed read; otherwise
                // the body is multi-part data joined by assemblePart.
                if (data == null || data.length == 0) {
                    acknowledge(commandFrame);
                    this.device.onReturnEmvCardDataResult(false, "");
                    return;
                }
                String assembled = assemblePart(commandFrame);
                if (assembled != null) {
                    this.device.onReturnEmvCardDataResult(true, assembled);
                }
            } else if (command == 81) {
                // Bodies of 8 bytes or more carry the two version bytes at offsets 6 to 7, shorter
                // ones at 0 to 1, so a body under 2 bytes throws into the outer catch. The bytes
                // are stored statically on the controller before the callback matching its current
                // Bluetooth state; other states get no callback.
                byte[] data = commandFrame.getData();
                byte[] versionBytes = new byte[2];
                if (data.length >= 8) {
                    System.arraycopy(data, 6, versionBytes, 0, versionBytes.length);
                } else {
                    System.arraycopy(data, 0, versionBytes, 0, versionBytes.length);
                }
                WisePadController.firmwareVersionBytes = versionBytes;
                acknowledge(commandFrame);
                if (WisePadController.getState() == ConnectionType.BLUETOOTH_2) {
                    this.device.onBtV2Connected(BluetoothLink.UP);
                } else if (WisePadController.getState() == ConnectionType.BLUETOOTH_4) {
                    this.device.onBtV4Connected(BluetoothLink.UP);
                }
            } else if (command == 35) {
                acknowledge(commandFrame);
                this.device.onRequestClearDisplay();
            } else if (command == 37) {
                acknowledge(commandFrame);
                this.device.onRequestFinalConfirm();
            } else if (command == 7) {
                acknowledge(commandFrame);
                // The body goes through hex and back, giving the same bytes; byte 0 is the part
                // total and byte 1 the part number. Unlike assemblePart, this branch acknowledges
                // every part, including those out of order.
                String assembled = HexUtil2.toHexString(commandFrame.getData());
                if (assembled != null) {
                    byte[] appData = HexUtil2.hexToBytes(assembled);
                    int totalParts = appData[0] & 255;
                    int partNumber = appData[1] & 255;
                    // Part 1 starts a new list and its own text is not added. For a total of 3,
                    // part 1 sets partIndex to 1, parts 2 and 3 each add one name, and part 3
                    // calls onRequestSelectApplication with those two names. A part whose number
                    // is not partIndex + 1 is skipped.
                    if (partNumber == 1) {
                        this.pendingParts = new ArrayList();
                        this.partIndex = 0;
                    }
                    if (this.partIndex + 1 == partNumber) {
                        // Application name is zero-terminated
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Name bytes run from offset 2 to the first zero byte or the end of the
                        // body, and are decoded with the platform default charset.
                        for (int i = 2; i < appData.length && appData[i] != (byte) 0; i++) {
                            byteArrayOutputStream.write(appData[i]);
                        }
                        if (partNumber != 1) {
                            this.pendingParts.add(new String(byteArrayOutputStream.toByteArray()));
                        }
                        this.partIndex++;
                        if (partNumber == totalParts) {
                            this.device.onRequestSelectApplication(this.pendingParts);
                        }
                    }
                }
            } else if (command == 5) {
                acknowledge(commandFrame);
                // Any non-empty body turns on setAmountRequestHasData, and an empty body turns it
                // off, before onRequestSetAmount is called.
                if (commandFrame.getData().length > 0) {
                    WisePadController.setAmountRequestHasData = true;
                } else {
                    WisePadController.setAmountRequestHasData = false;
                }
                this.device.onRequestSetAmount();
            } else if (command == 89) {
                // The first byte is 1-based and passed on 0-based, so 1 becomes 0; reprint is true
                // only when the second byte is 1.
                int printIndex = commandFrame.getData()[0] & 255;
                boolean reprint = commandFrame.getData()[1] == 1;
                acknowledge(commandFrame);
                this.device.onRequestPrintData(printIndex - 1, reprint);
            } else if (command == 91) {
                acknowledge(commandFrame);
                this.device.onPrintDataEnd();
            } else if (command == 67) {
                byte[] data = commandFrame.getData();
                // A one-byte body is reported as COMM_ERROR; longer bodies end in a checksum byte
                // over all bytes before it, compared unsigned.
                if (data.length == 1) {
                    acknowledge(commandFrame);
                    this.device.onError(ErrorCode2.COMM_ERROR, "");
                } else {
                    byte[] body = new byte[(data.length - 1)];
                    System.arraycopy(data, 0, body, 0, body.length);
                    if ((data[data.length - 1] & 255) != Checksum.checksum(body)) {
                        acknowledge(commandFrame);
                        this.device.onError(ErrorCode2.UNKNOWN, "");
                    } else {
                        // Reassemble the multi-part payload without its trailing checksum byte
                        byte[] frameData = commandFrame.getData();
                        // Same sequencing as assemblePart, applied to the body minus its checksum:
                        // counter bytes are payload 0 and 1 and the part data runs from 2 to the
                        // byte before the checksum. Out-of-order parts get sendStatusFrameAck;
                        // accepted ones are acknowledged.
                        byte[] payload = new byte[(frameData.length - 1)];
                        System.arraycopy(frameData, 0, payload, 0, payload.length);
                        int totalParts = payload[0] & 255;
                        int partNumber = payload[1] & 255;
                        if (partNumber == 1) {
                            this.partBuffer.reset();
                            this.receivedParts = 0;
                        }
                        String assembled;
                        if (this.receivedParts + 1 != partNumber) {
                            this.device.sendStatusFrameAck(commandFrame.getCommand());
                            assembled = null;
                        } else {
                            this.partBuffer.write(payload, 2, payload.length - 2);
                            this.receivedParts++;
                            acknowledge(commandFrame);
                            if (partNumber == totalParts) {
                                assembled = HexUtil2.toHexString(this.partBuffer.toByteArray());
                            } else {
                                assembled = null;
                            }
                        }
                        // The joined hex splits into a 20-character KSN (10 bytes) and the
                        // remaining encrypted data. Whenever the result is not complete, whether a
                        // part is still pending or one came out of order, a new thread runs
                        // ResendTask with this dispatcher.
                        if (assembled != null) {
                            String ksn = assembled.substring(0, 20);
                            String encData = assembled.substring(20);
                            Hashtable hashtable = new Hashtable();
                            hashtable.put("ksn", ksn);
                            hashtable.put("encData", encData);
                            this.device.onReturnEncryptDataResult(true, hashtable);
                        } else {
                            new Thread(new ResendTask(this)).start();
                        }
                    }
                }
            } else if (command == 71) {
                // The result byte is acknowledged first, then values 0 to 4 map onto TagResult;
                // other values give an UNKNOWN error.
                byte b2 = commandFrame.getData()[0];
                acknowledge(commandFrame);
                if (b2 == (byte) 0) {
                    this.device.onReturnUpdateTerminalSettingResult(TagResult.SUCCESS);
                } else if (b2 == (byte) 1) {
                    this.device.onReturnUpdateTerminalSettingResult(TagResult.TAG_NOT_FOUND);
                } else if (b2 == (byte) 2) {
                    this.device.onReturnUpdateTerminalSettingResult(TagResult.LENGTH_INCORRECT);
                } else if (b2 == (byte) 3) {
                    this.device.onReturnUpdateTerminalSettingResult(TagResult.TLV_INCORRECT);
                } else if (b2 == (byte) 4) {
                    this.device.onReturnUpdateTerminalSettingResult(TagResult.BOOTLOADER_NOT_SUPPORT);
                } else {
                    this.device.onError(ErrorCode2.UNKNOWN, "");
                }
            } else if (command == 73) {
                // Status 0 is followed by the setting value, passed on as hex of every byte after
                // the first. Code 2 here maps to TAG_INCORRECT and 3 to BOOTLOADER_NOT_SUPPORT,
                // unlike the update handler above.
                byte b2 = commandFrame.getData()[0];
                if (b2 == (byte) 0) {
                    byte[] value = new byte[(commandFrame.getData().length - 1)];
                    System.arraycopy(commandFrame.getData(), 1, value, 0, value.length);
                    String hexString = HexUtil2.toHexString(value);
                    acknowledge(commandFrame);
                    this.device.onReturnReadTerminalSettingResult(TagResult.SUCCESS, hexString);
                } else if (b2 == (byte) 1) {
                    acknowledge(commandFrame);
                    this.device.onReturnReadTerminalSettingResult(TagResult.TAG_NOT_FOUND, "");
                } else if (b2 == (byte) 2) {
                    acknowledge(commandFrame);
                    this.device.onReturnReadTerminalSettingResult(TagResult.TAG_INCORRECT, "");
                } else if (b2 == (byte) 3) {
                    acknowledge(commandFrame);
                    this.device.onReturnReadTerminalSettingResult(TagResult.BOOTLOADER_NOT_SUPPORT, "");
                } else {
                    acknowledge(commandFrame);
                    this.device.onError(ErrorCode2.UNKNOWN, "");
                }
            } else if (command == 69) {
                byte[] data = commandFrame.getData();
                String hexString = "";
                // A null or empty body is passed on as an empty string.
                if (data != null && data.length > 0) {
                    hexString = HexUtil2.toHexString(data);
                }
                acknowledge(commandFrame);
                this.device.onRequestVerifyId(hexString);
            } else if (command == 39) {
                byte[] data = commandFrame.getData();
                // A non-empty body ends in a checksum over the preceding bytes. Bytes 0 to 9 are a
                // KSN, bytes 10 to 11 a big-endian length (0x01, 0x20 gives 288), and the ATR runs
                // from byte 12 up to the checksum, so a 13-byte body gives an empty ATR and a
                // shorter one throws into the outer catch.
                if (data != null && data.length != 0) {
                    byte[] body = new byte[(data.length - 1)];
                    System.arraycopy(data, 0, body, 0, body.length);
                    if ((data[data.length - 1] & 255) != Checksum.checksum(body)) {
                        acknowledge(commandFrame);
                        this.device.onError(ErrorCode2.UNKNOWN, "");
                    } else {
                        byte[] ksnBytes = new byte[10];
                        System.arraycopy(data, 0, ksnBytes, 0, ksnBytes.length);
                        int length = ((data[10] & 255) << 8) | (data[11] & 255);
                        byte[] atrBytes = new byte[(data.length - 13)];
                        System.arraycopy(data, 12, atrBytes, 0, atrBytes.length);
                        acknowledge(commandFrame);
                        this.device.onReturnPowerOnIccResult(true, HexUtil2.toHexString(ksnBytes), HexUtil2.toHexString(atrBytes), length);
                    }
                } else {
                    acknowledge(commandFrame);
                    this.device.onReturnPowerOnIccResult(false, "", "", 0);
                }
            } else if (command == 41) {
                // Only a result byte of 0 counts as a successful power-off.
                byte b2 = commandFrame.getData()[0];
                acknowledge(commandFrame);
                if (b2 == (byte) 0) {
                    this.device.onReturnPowerOffIccResult(true);
                } else {
                    this.device.onReturnPowerOffIccResult(false);
                }
            } else if (command == 121) {
                byte[] data = commandFrame.getData();
                // A non-empty body is joined through assemblePart, which already acknowledges each
                // part, so a checksum mismatch in the joined response is reported as UNKNOWN after
                // acknowledgement. The joined bytes are a big-endian length in bytes 0 to 1, the
                // response from byte 2, and a trailing checksum over everything before it.
                if (data != null && data.length != 0) {
                    String assembled = assemblePart(commandFrame);
                    if (assembled != null) {
                        byte[] response = HexUtil2.hexToBytes(assembled);
                        byte[] body = new byte[(response.length - 1)];
                        System.arraycopy(response, 0, body, 0, body.length);
                        if ((response[response.length - 1] & 255) == Checksum.checksum(body)) {
                            int length = ((response[0] & 255) << 8) | (response[1] & 255);
                            byte[] payload = new byte[(response.length - 3)];
                            System.arraycopy(response, 2, payload, 0, payload.length);
                            this.device.onReturnApduResult(true, HexUtil2.toHexString(payload), length);
                        } else {
                            this.device.onError(ErrorCode2.UNKNOWN, "");
                        }
                    }
                } else {
                    acknowledge(commandFrame);
                    this.device.onReturnApduResult(false, "", 0);
                }
            } else if (command != 95) {
                byte[] data = commandFrame.getData();
                if (data[0] == 80 && data[1] == 1) {
                    byte[] body = new byte[(data.length - 1)];
                    System.arraycopy(data, 0, body, 0, body.length);
                    if (Checksum.crc(body) == data[body.length]) {
                        this.device.resetConnection();
                    } else {
                        this.device.onError(ErrorCode2.CRC_ERROR, "");
                    }
                }
            }
        } catch (Exception e2) {
            // Any exception, including index errors from a body shorter than its handler expects,
            // is printed and answered with sendStatusFrameAck; a callback already raised before
            // the failure still stands.
            e2.printStackTrace();
            this.device.sendStatusFrameAck(command);
        }
    }

    protected final void resetLastCommand() {
        this.lastCommand = (byte) 0;
    }

    /**
     * Returns the command byte of the last frame passed to acknowledge, or 0 after
     * resetLastCommand.
     */
    protected final byte getLastCommand() {
        return this.lastCommand;
    }

    /**
     * Stores the frame's command as lastCommand, then sends sendStatusFrame for it; each normal
     * acknowledgement in this class goes through here, so lastCommand names the frame acknowledged
     * most recently.
     */
    private void acknowledge(CommandFrame commandFrame) {
        this.lastCommand = commandFrame.getCommand();
        commandFrame.getData();
        this.device.sendStatusFrame(this.lastCommand);
    }

    // Collects numbered frame parts; returns the hex payload once the last part arrives
    private String assemblePart(CommandFrame commandFrame) {
        // Byte 0 is the total part count and byte 1 this part's number, both unsigned; bytes from
        // 2 on are appended. For a 3-part payload, parts 1, 2 and 3 are each acknowledged and only
        // part 3 returns the hex of all joined bytes. If part 3 follows part 1 directly,
        // receivedParts + 1 is 2, so it is not appended and null comes back; the buffer keeps part
        // 1 until the next part 2 or a new part 1.
        byte[] data = commandFrame.getData();
        int totalParts = data[0] & 255;
        int partNumber = data[1] & 255;
        if (partNumber == 1) {
            this.partBuffer.reset();
            this.receivedParts = 0;
        }
        // An out-of-order part bypasses acknowledge, so lastCommand keeps its earlier value.
        if (this.receivedParts + 1 != partNumber) {
            this.device.sendStatusFrameAck(commandFrame.getCommand());
            return null;
        }
        this.partBuffer.write(data, 2, data.length - 2);
        this.receivedParts++;
        acknowledge(commandFrame);
        return partNumber == totalParts ? HexUtil2.toHexString(this.partBuffer.toByteArray()) : null;
    }
}
