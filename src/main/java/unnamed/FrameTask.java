package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A worker task that sends one command frame once the handshake (ensurePinKey) is done, with the
 * guards every send task has: DEVICE_BUSY while another command is outstanding, and
 * CMD_NOT_AVAILABLE while the EMV controller has taken over, which has no such command. Input
 * that cannot be encoded is INPUT_INVALID.
 */
abstract class FrameTask implements Runnable {

    final SwipeDeviceController owner;

    FrameTask(SwipeDeviceController owner) {
        this.owner = owner;
    }

    abstract Frame frame();

    @Override public final void run() {
        // When the handshake fails, nothing is sent and no error is posted here.
        if (!owner.ensurePinKey()) {
            return;
        }
        if (SwipeDeviceController.controllerActive) {
            owner.postErrorCode(ErrorCode2.CMD_NOT_AVAILABLE, "");
            return;
        }
        Frame frame;
        // Encoding runs inside the task, so bad hex turns into INPUT_INVALID instead of an
        // exception on the worker thread.
        try {
            frame = frame();
        } catch (IllegalArgumentException e) {
            owner.postErrorCode(ErrorCode2.INPUT_INVALID, "");
            return;
        }
        // The reset comes before the send, so a reply to this frame cannot arrive ahead of it.
        SwipeDeviceController.ackHandler.reset();
        // False means another command is still outstanding.
        if (!SwipeDeviceController.sendCommand(frame)) {
            owner.postErrorCode(ErrorCode2.DEVICE_BUSY, "");
        }
    }

    // the command code byte followed by data
    static byte[] withCode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ReaderGlobals.commandCode);
        // data must be non-null; a null location passed through hex reaches this as null.
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    // one optional field as [id, length, value]; nothing when the value is null
    static void field(ByteArrayOutputStream out, int id, byte[] value) {
        if (value != null) {
            out.write(id);
            // The length takes one byte: write keeps only the low 8 bits, so a value must be at
            // most 255 bytes.
            out.write(value.length);
            out.write(value, 0, value.length);
        }
    }

    static byte[] ascii(String text) {
        return text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    static byte[] hex(String text) {
        return text == null ? null : HexUtil.hexToBytes(text);
    }

    // card entry modes as bits: 1 swipe, 2 insert, 4 tap
    static int modeBits(SwipeMode mode) {
        // Null or any other mode gives 3, swipe and insert together.
        return mode == SwipeMode.SWIPE ? 1 : mode == SwipeMode.INSERT ? 2 : mode == SwipeMode.TAP ? 4 : 3;
    }

    // [selector, hex data] for the tag exchange of loadTagTable
    static byte[] tagData(int selector, String hexData) {
        // Example: selector 2 with "9F02" gives {0x02, 0x9F, 0x02}.
        byte[] data = HexUtil.hexToBytes(hexData);
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) selector;
        System.arraycopy(data, 0, payload, 1, data.length);
        return payload;
    }
}
