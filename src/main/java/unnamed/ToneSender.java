package unnamed;

/**
 * Sends frames over the audio jack; the Bluetooth link's counterpart for AUDIO mode.
 */
interface ToneSender {
    boolean sendCommand(WisePadFrame frame);

    void retryCommand();

    byte getLastCode();

    /**
     * Receives the reply frame that reported the error.
     */
    void handleError(ResponseFrame frame);

    void clearCommand();
}
