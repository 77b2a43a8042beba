package unnamed;

/**
 * Runnable that reports a connect error, with its code, to the reader's listener.
 */
final class ShowMessageTask implements Runnable {
    private final IdTechBluetoothReader reader;
    private final int messageId;
    private final String message;

    ShowMessageTask(IdTechBluetoothReader reader, int messageId, String message) {
        this.reader = reader;
        this.messageId = messageId;
        this.message = message;
    }

    public void run() {
        if (reader.listener != null) {
            reader.listener.onConnectedError(messageId, message);
        }
    }
}
