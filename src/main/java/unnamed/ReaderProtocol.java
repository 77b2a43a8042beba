package unnamed;

/**
 * The packets of the reader's four-step command sequence (command 11), sent one per ACK by
 * IdTechBluetoothReader.sendSequenced. Their bytes are not in this source tree, so each step is an
 * empty packet, which writes nothing.
 */
public interface ReaderProtocol {
    /**
     * Interface fields are implicitly public static final, so every sender shares these arrays.
     */
    byte[] FIRST_SEQUENCE_COMMAND = new byte[0];
    byte[] SECOND_SEQUENCE_COMMAND = new byte[0];
    byte[] THIRD_SEQUENCE_COMMAND = new byte[0];
    byte[] FOURTH_SEQUENCE_COMMAND = new byte[0];
}
