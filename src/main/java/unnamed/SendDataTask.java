/*
 * Unless ensurePinKey fails, either handles a pending audio stop or resets ackHandler and sends
 * frame 74 whose payload is ReaderGlobals.commandCode followed by data, posting DEVICE_BUSY when
 * sendCommand returns false.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

final class SendDataTask implements Runnable {

    private SwipeDeviceController owner;
    private final byte[] data;

    SendDataTask(SwipeDeviceController owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        if( SwipeDeviceController.pendingAudioStop ) {
            if( ReaderGlobals.audioPending ) {
                SwipeDeviceController.commandSender.clearQueue();
                ReaderGlobals.clearAudio();
            }
            return;
        }
        SwipeDeviceController.ackHandler.reset();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write( ReaderGlobals.commandCode );
        // data must be non-null; with data {1, 2} the payload is three bytes, the command code
        // then 1 and 2.
        os.write( data, 0, data.length );
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 74, os.toByteArray() ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
