package unnamed;

/**
 * A DeviceListener that also takes the serial-link and display-asterisk events.
 */
public interface ExtendedDeviceListener extends DeviceListener {
}
