/*
 * Runnable that checks a device-info reply frame, pulls four TLV fields from its body and posts
 * them as a Hashtable. A frame has the marker bytes 80 and 1, a two-byte big-endian body length at
 * indexes 3 and 4, the body from index 5, then a checksum byte. After a check the task wakes the
 * thread waiting on the shared lock.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;

final class DeviceInfoParseTask implements Runnable {

    private ResponseDispatcher owner;

    private final byte[] data;

    DeviceInfoParseTask(final ResponseDispatcher controller, final byte[] contData) {
        this.owner = controller;
        this.data = contData;
    }

    @Override public final void run() {
        try {
            // A frame without the 80, 1 marker returns here, before the lock is notified. An array
            // shorter than two bytes throws instead and is reported as COMM_ERROR.
            if (data[0] != 80 || data[1] != 1) {
                return;
            }
            // The first check covers every byte but the last and compares the result with the last
            // byte.
            byte[] contaminatedData = new byte[data.length - 1];
            System.arraycopy(data, 0, contaminatedData, 0, contaminatedData.length);
            if (Checksum.calculate(contaminatedData) == data[contaminatedData.length]) {
                if (data.length > 2 && data[0] == 80 && data[1] == 1 && data.length >= 5) {
                    // The length is unsigned. For example, bytes 0x00 and 0x10 give 16, so the
                    // frame needs at least 5 + 16 + 1 = 22 bytes.
                    int length = (255 & data[3]) << 8 | 255 & data[4];
                    if (data.length >= 5 + length + 1) {
                        byte[] contData = new byte[5 + length];
                        System.arraycopy(data, 0, contData, 0, contData.length);
                        // The second checksum covers the header and body, here 21 bytes, and is
                        // compared with the byte right after them, index 21. When the frame is
                        // exactly that long, this is the same byte as the first check. A mismatch
                        // here posts no error and falls through to the wake-up.
                        if (Checksum.calculate(contData) == data[contData.length]) {
                            byte[] encryptedContent = new byte[length];
                            System.arraycopy(data, 5, encryptedContent, 0, encryptedContent.length);

                            // The body is turned into a hex string because the TLV parser works on
                            // text.
                            String tlvString = HexUtil.bytesToHex(encryptedContent);
                            List list = TlvParser.parse(tlvString);

                            // If any of these four tags is absent, the resulting exception is
                            // reported as COMM_ERROR, which also wakes the waiter.
                            String firmwareVersion = TlvParser.findTag(list, "D7").value;
                            String productId = TlvParser.findTag(list, "D3").value;
                            String packetFormatId = TlvParser.findTag(list, "D4").value;
                            String maxSendPacketSize = TlvParser.findTag(list, "DF3A").value;

                            Hashtable table = new Hashtable();
                            table.put("firmwareVersion", firmwareVersion);
                            table.put("productId", productId);
                            table.put("packetFormatId", packetFormatId);
                            table.put("maxSendPacketSize", maxSendPacketSize);
                            owner.listener.postDeviceInfo(table);
                        }
                    }
                }
            } else {
                // Only a failed first checksum posts CRC_ERROR. The code still goes on to wake the
                // waiter.
                owner.listener.postErrorCode(ErrorCode2.CRC_ERROR, "");
            }

            // wake up the thread waiting for a response
            SwipeDeviceController.pinResponse = new byte[0];
            synchronized (SwipeDeviceController.lock) {
                SwipeDeviceController.lock.notify();
            }
        } catch (Exception ex) {
            // Any exception, including index errors on a short or inconsistent frame, is reported
            // as COMM_ERROR.
            owner.listener.postErrorCode(ErrorCode2.COMM_ERROR, "");
        }
    }
}
