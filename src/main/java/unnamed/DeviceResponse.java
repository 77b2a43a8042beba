package unnamed;

/**
 * A status packet of the audio link. From the host, status 00 accepts a reader frame and F2 asks
 * for it again; from the reader, 00 accepts the host's command and F0 to F6 report waiting, not
 * available, resend, timeout, busy and low battery.
 */
final class DeviceResponse {

    private final byte commandId;
    private final byte status;

    /**
     * Both bytes are kept as given; no status value is checked or limited here.
     */
    DeviceResponse(byte commandId, byte status) {
        this.commandId = commandId;
        this.status = status;
    }

    byte getCommandId() {
        return commandId;
    }

    byte getStatus() {
        return status;
    }
}
