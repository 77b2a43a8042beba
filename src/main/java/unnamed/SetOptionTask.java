/*
 * Unless ensurePinKey fails, sends enabled as one byte in frame 12 (true as 0x00, false as 0x01),
 * posting DEVICE_BUSY on send failure.
 */
package unnamed;

final class SetOptionTask implements Runnable {

    private SwipeDeviceController owner;
    private final boolean enabled;

    SetOptionTask(SwipeDeviceController owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        // This command has no EMV controller path; an active controller gets CMD_NOT_AVAILABLE and
        // nothing is sent.
        if( SwipeDeviceController.controllerActive ) {
            owner.postErrorCode( ErrorCode2.CMD_NOT_AVAILABLE, "" );
            return;
        }
        int enabledFlag = enabled ? 0x00 : 0x01; // !inverted!
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 12, new byte[] { (byte)enabledFlag } ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
