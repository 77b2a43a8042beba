/*
 * Unless ensurePinKey fails, starts a session on the EMV controller when controllerActive is set,
 * or else resets ackHandler and sends frame 44 with ReaderGlobals.commandCode.
 */
package unnamed;

final class StartSessionTask implements Runnable {

    private SwipeDeviceController owner;

    StartSessionTask(SwipeDeviceController owner) {
        this.owner = owner;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            SwipeDeviceController.emvController.startSession();
            return;
        }
        SwipeDeviceController.ackHandler.reset();
        // useAlternateCallback is set only after a successful send; a busy failure leaves it
        // unchanged.
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 44, new byte[] { ReaderGlobals.commandCode } ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
        else
            SwipeDeviceController.useAlternateCallback = true;
    }
}
