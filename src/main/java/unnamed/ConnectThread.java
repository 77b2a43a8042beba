package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Opens the RFCOMM link to the reader off the caller's thread. On success the socket goes to a
 * ConnectedThread and onConnected is posted; on failure the error goes out through reportConnectError.
 */
class ConnectThread extends Thread {
    private final IdTechBluetoothReader reader;
    private final BluetoothDevice device;
    private volatile BluetoothSocket socket;
    private volatile boolean canceled = false;

    ConnectThread(IdTechBluetoothReader reader, BluetoothDevice device) {
        this.reader = reader;
        this.device = device;
    }

    @Override
    public void run() {
        // A running discovery slows the connect down.
        reader.bluetoothAdapter.cancelDiscovery();
        try {
            socket = reader.createSocket(device);
            socket.connect();
        } catch (Exception e) {
            // connecting is cleared under the reader's lock, the same lock the success path holds
            // when it sets connected.
            synchronized (reader) {
                reader.connecting = false;
            }
            // Closes any half-open socket before the error goes out.
            cancel();
            reader.reportConnectError("Unable to connect to the reader: " + e.getMessage(), 1);
            return;
        }
        // canceled is checked under the reader's lock, so a cancel seen here closes the new socket
        // instead of handing it to a ConnectedThread.
        synchronized (reader) {
            if (canceled) {
                cancel();
                return;
            }
            reader.connecting = false;
            reader.connected = true;
            reader.startConnectedThread(socket);
        }
        // onConnected is posted only after connected is set and the reading thread has started.
        reader.handler.post(() -> {
            if (reader.listener != null) {
                reader.listener.onConnected();
            }
        });
    }

    void cancel() {
        canceled = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }
}
