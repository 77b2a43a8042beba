package unnamed;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the reader's replies off the RFCOMM socket: a lone ACK (0x06) or NAK (0x15) is passed on
 * with that byte as its status; any other bytes form a packet that ends with the check byte after
 * ETX (0x03) and is passed on with status 0. The end of the stream, or a read error, is a
 * disconnect.
 */
class ConnectedThread extends Thread {
    private static final int ETX = 3;
    private static final int ACK = 6;
    private static final int NAK = 21;

    private final IdTechBluetoothReader reader;
    private final BluetoothSocket socket;

    ConnectedThread(IdTechBluetoothReader reader, BluetoothSocket socket) {
        this.reader = reader;
        this.socket = socket;
    }

    @Override
    public void run() {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        boolean checkByteNext = false;
        try {
            InputStream in = socket.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                // ACK and NAK count as lone bytes only between packets; inside a packet they are
                // plain data.
                if (packet.size() == 0 && (b == ACK || b == NAK)) {
                    reader.notifyData(new byte[]{(byte) b}, b);
                    continue;
                }
                packet.write(b);
                if (checkByteNext) {
                    reader.notifyData(packet.toByteArray(), 0);
                    packet.reset();
                }
                // Set only for the byte right after an ETX; an ETX that is itself the check byte
                // does not set it again. Example: 02 41 03 7F is passed on at 7F.
                checkByteNext = !checkByteNext && b == ETX;
            }
        } catch (IOException e) {
        }
        // Reached on end of stream and on read error alike, including after cancel closes the
        // socket.
        reader.connected = false;
        reader.notifyDisconnected();
    }

    /** False when the socket refuses the bytes. */
    synchronized boolean write(byte[] data) {
        // Synchronized on this thread object, so writes from several callers never interleave
        // their bytes.
        try {
            socket.getOutputStream().write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the link; the blocked read ends and the disconnect is reported. */
    void cancel() {
        interrupt();
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
