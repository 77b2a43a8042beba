package unnamed;

/**
 * Runnable that tells the reader's listener the link is gone.
 */
final class DisconnectTask implements Runnable {
    private final IdTechBluetoothReader reader;

    DisconnectTask(IdTechBluetoothReader reader) {
        this.reader = reader;
    }

    public void run() {
        // If the listener is null at run time, the disconnect goes unreported.
        if (reader.listener != null) {
            reader.listener.onDisconnected();
        }
    }
}
