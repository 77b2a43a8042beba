/*
 * Runnable that sends parameters or one block of the shared data blob, depending on mode. When an
 * EMV controller is active, it converts any enum-valued encryption settings in params and passes
 * them on. With null params it passes the whole dataBlob instead. Otherwise it builds a frame of
 * type 66 holding the command code, block count, block index and the caller's data. The block
 * index is shared and advanced before each send.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

final class SendParamsTask implements Runnable {

    private SwipeDeviceController owner;

    /**
     * params may be null. When non-null it is changed in place by the conversions below.
     */
    private final Hashtable params;
    private final byte[] data;
    private final int length;

    SendParamsTask(final SwipeDeviceController controller,
                   final Hashtable params,
                   final byte[] contData,
                   final int dataLength) {
        this.owner = controller;
        this.params = params;
        this.data = contData;
        this.length = dataLength;
    }

    @Override public final void run() {

        // Nothing is sent unless the owner's PIN-key check passes.
        if (!owner.ensurePinKey()) {
            return;
        }

        // passthrough mode
        if (SwipeDeviceController.controllerActive) {
            if (params != null) {
                try {
                    // Each key present is replaced with its converted value. A value of the wrong
                    // type throws and is reported below as INPUT_INVALID.
                    if (params.containsKey("encryptionMethod")) {
                        params.put("encryptionMethod", ParamConverter.convert((CryptoAlgorithm) params.get("encryptionMethod")));
                    }
                    if (params.containsKey("encryptionKeySource")) {
                        params.put("encryptionKeySource", ParamConverter.convert((SecureKeyType) params.get("encryptionKeySource")));
                    }
                    if (params.containsKey("encryptionPaddingMethod")) {
                        params.put("encryptionPaddingMethod", ParamConverter.convert((PaddingType) params.get("encryptionPaddingMethod")));
                    }
                    if (params.containsKey("keyUsage")) {
                        params.put("keyUsage", ParamConverter.convert((KeyType) params.get("keyUsage")));
                    }
                    SwipeDeviceController.emvController.updateParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    owner.postErrorCode(ErrorCode2.INPUT_INVALID, "");
                }

                return;
            }

            // Without params, the whole blob goes to the EMV controller under the key "data".
            Hashtable table = new Hashtable();
            table.put("data", SwipeDeviceController.dataBlob);
            SwipeDeviceController.emvController.updateParams(table);

            return;
        }

        // normal mode

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Payload layout: command code, block count, block index, then the first length bytes of
        // data.
        outputStream.write(ReaderGlobals.commandCode);

        // Blocks hold up to 240 bytes. For example, a 500-byte blob gives ceil(500 / 240.0) = 3.
        // write(int) keeps only the low 8 bits of this value.
        int blockCount = (int) Math.ceil((double) SwipeDeviceController.dataBlob.length / 240.0D);

        outputStream.write(blockCount);

        // The shared index is incremented before it is written, so each block carries the value
        // after the increment.
        ++SwipeDeviceController.blockIndex;

        outputStream.write(SwipeDeviceController.blockIndex);
        outputStream.write(data, 0, length);

        // The ack handler is reset before sending so it tracks only this frame.
        SwipeDeviceController.ackHandler.reset();

        boolean success = owner.sendCommand(new Frame((byte) 66, outputStream.toByteArray()));

        // A false return from sendCommand is reported as DEVICE_BUSY.
        if (!success) {
            owner.postErrorCode(ErrorCode2.DEVICE_BUSY, "");
        }
    }
}
