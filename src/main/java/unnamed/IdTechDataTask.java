package unnamed;

/**
 * Runnable that hands one reply of the reader (status 0 data, 6 ACK, 21 NAK) to handleResponse.
 */
final class IdTechDataTask implements Runnable {
    private final IdTechBluetoothReader reader;
    private final byte[] data;
    private final int status;

    IdTechDataTask(IdTechBluetoothReader reader, byte[] data, int status) {
        this.reader = reader;
        this.data = data;
        this.status = status;
    }

    public void run() {
        // The status is passed on as given; handleResponse tells data, ACK and NAK apart.
        reader.handleResponse(data, status);
    }
}
