/*
 * Unless ensurePinKey fails, calls abort on the EMV controller when controllerActive is set, or
 * else resets ackHandler and sends frame 42 with ReaderGlobals.commandCode, posting DEVICE_BUSY
 * when sendCommand returns false.
 */
package unnamed;

final class AbortTask implements Runnable {

    private SwipeDeviceController owner;

    AbortTask(SwipeDeviceController owner) {
        this.owner = owner;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            SwipeDeviceController.emvController.abort();
            return;
        }
        SwipeDeviceController.ackHandler.reset();
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 42, new byte[] { ReaderGlobals.commandCode } ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
