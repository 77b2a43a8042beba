/*
 * Unless ensurePinKey fails, passes slot unchanged to the EMV controller when controllerActive is
 * set, or else sends it in frame 6, posting DEVICE_BUSY when sendCommand returns false.
 */
package unnamed;

final class SelectApplicationTask implements Runnable {

    private SwipeDeviceController owner;
    private final int slot;

    SelectApplicationTask(SwipeDeviceController owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            SwipeDeviceController.emvController.selectApplication( slot );
            return;
        }
        byte[] data = new byte[ 1 ];
        // the device expects a one-based index
        data[ 0 ] = (byte)( slot + 1 );
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 6, data ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
