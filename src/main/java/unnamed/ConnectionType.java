/*
 * Lists link kinds: none, audio, two Bluetooth constants, and serial.
 */
package unnamed;

public enum ConnectionType {
  NONE,
  AUDIO,
  BLUETOOTH_2,
  BLUETOOTH_4,
  SERIAL
}
