/*
 * Unless ensurePinKey fails, clears the selection on the EMV controller when controllerActive is
 * set, or else sends frame 6 with one zero byte, posting DEVICE_BUSY when sendCommand returns
 * false.
 */
package unnamed;

final class CancelSelectApplicationTask implements Runnable {

    private SwipeDeviceController owner;

    CancelSelectApplicationTask(SwipeDeviceController owner) {
        this.owner = owner;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            SwipeDeviceController.emvController.clearSelection();
            return;
        }
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 6, new byte[ 1 ] ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
