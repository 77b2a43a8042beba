/*
 * Unless ensurePinKey fails, sends the decision as one byte in frame 28, posting DEVICE_BUSY when
 * sendCommand returns false.
 */
package unnamed;

final class SendDecisionTask implements Runnable {

    private SwipeDeviceController owner;
    private final Decision decision;

    SendDecisionTask(SwipeDeviceController owner, Decision decision) {
        this.owner = owner;
        this.decision = decision;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            // An active controller gets CMD_NOT_AVAILABLE; no frame is sent.
            owner.postErrorCode( ErrorCode2.CMD_NOT_AVAILABLE, "" );
            return;
        }
        int decWire = 0x00;
        // Only DECLINED gives 0x01; APPROVED, any other constant and null all stay at 0x00.
        if( decision == Decision.APPROVED )
            decWire = 0x00;
        else if( decision == Decision.DECLINED )
            decWire = 0x01;
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 28, new byte[] { (byte)decWire } ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
