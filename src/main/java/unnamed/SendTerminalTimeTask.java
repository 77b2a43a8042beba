/*
 * Unless ensurePinKey fails, passes the text form to the EMV controller's sendRaw when
 * controllerActive is set, or else sends the byte form in frame -128 (0x80 unsigned), posting
 * DEVICE_BUSY on send failure; each path reads only one of the two inputs.
 */
package unnamed;

final class SendTerminalTimeTask implements Runnable {

    private SwipeDeviceController owner;
    private final String text;
    private final byte[] bytes;

    SendTerminalTimeTask(SwipeDeviceController owner, String desc, byte[] data) {
        this.owner = owner;
        this.text = desc;
        this.bytes = data;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.controllerActive ) {
            SwipeDeviceController.emvController.sendRaw( text );
            return;
        }
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) -128, bytes ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
