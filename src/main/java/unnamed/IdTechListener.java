package unnamed;

/**
 * Receives the link state and the replies of an IdTechBluetoothReader, on the thread that created
 * the reader.
 */
public interface IdTechListener {
    void onConnected();

    /**
     * code: 0 unsupported, 1 exception, 2 no device, 3 invalid address, 6 OK, 21 failed.
     */
    void onConnectedError(int code, String message);

    void onDisconnected();

    /** A data reply or a swipe, for the command whose reply was awaited. */
    void onReceivedData(int command, byte[] data);

    /** The reader refused (NAK) the command. */
    void onReceivedFailed(int command);

    /** The reader acknowledged (ACK) the command. */
    void onReceivedSuccess(int command);
}
