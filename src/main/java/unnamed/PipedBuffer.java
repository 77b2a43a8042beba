package unnamed;

import java.io.PipedInputStream;

/**
 * Inbound bytes of a Bluetooth 4 (BLE) link: notifications are piped in and the link reads them
 * from here.
 */
public class PipedBuffer extends PipedInputStream {
}
