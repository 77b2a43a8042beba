/*
 * Unless ensurePinKey fails, gives text to the EMV controller when controllerActive is set, or
 * else sends it in frame 18, posting DEVICE_BUSY when sendCommand returns false.
 */
package unnamed;

final class SendOnlineResultTask implements Runnable {

    private SwipeDeviceController owner;
    private final String text;

    SendOnlineResultTask(SwipeDeviceController owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            // The controller receives the text as a string; only the frame path converts it from
            // hex to bytes.
            SwipeDeviceController.emvController.sendText( text );
            return;
        }
        // Non-null text is converted with HexUtil.hexToBytes; null text sends the frame with null
        // data.
        boolean ok = (text != null) ? SwipeDeviceController.sendCommand( new Frame( (byte) 18, HexUtil.hexToBytes(
                text ) ) ) : SwipeDeviceController.sendCommand( new Frame( (byte) 18, null ) );
        if( !ok )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
