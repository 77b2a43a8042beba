package unnamed;

/**
 * Runnable that reports a connect error, with its code, to the reader's listener.
 */
final class ConnectErrorTask implements Runnable {
    private final IdTechBluetoothReader reader;
    private final int errorCode;
    private final String message;

    ConnectErrorTask(IdTechBluetoothReader reader, int errorCode, String message) {
        this.reader = reader;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * The listener is read when the task runs, not when it is built; if it is null by then, the
     * error is dropped.
     */
    public void run() {
        if (reader.listener != null) {
            reader.listener.onConnectedError(errorCode, message);
        }
    }
}
