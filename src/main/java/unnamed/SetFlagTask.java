/*
 * Unless ensurePinKey fails, passes enabled to the EMV controller's setFlag when controllerActive
 * is set, or else sends it in frame 68, posting DEVICE_BUSY on send failure.
 */
package unnamed;

final class SetFlagTask implements Runnable {

    private SwipeDeviceController owner;
    private final boolean enabled;

    SetFlagTask(SwipeDeviceController owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            SwipeDeviceController.emvController.setFlag( enabled );
            return;
        }
        // The frame byte is inverted: true sends 0x00, false sends 0x01.
        int reveal = enabled ? 0x00 : 0x01;
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 68, new byte[] { (byte)reveal } ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
