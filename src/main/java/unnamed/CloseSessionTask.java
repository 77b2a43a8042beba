/*
 * Unless ensurePinKey fails, resets ackHandler and sends frame 8 with ReaderGlobals.commandCode,
 * posting DEVICE_BUSY when the send fails.
 */
package unnamed;

final class CloseSessionTask implements Runnable {

    private SwipeDeviceController owner;

    CloseSessionTask(SwipeDeviceController owner) {
        this.owner = owner;
    }

    public final void run() {
        if( !owner.ensurePinKey() )
            return;
        // With pendingAudioStop set no frame is sent; the queue and audio are cleared only if
        // audio is still pending.
        if( SwipeDeviceController.pendingAudioStop ) {
            if( ReaderGlobals.audioPending ) {
                SwipeDeviceController.commandSender.clearQueue();
                ReaderGlobals.clearAudio();
            }
            return;
        }
        SwipeDeviceController.ackHandler.reset();
        if( !SwipeDeviceController.sendCommand( new Frame( (byte) 8, new byte[] { ReaderGlobals.commandCode } ) ) )
            owner.postErrorCode( ErrorCode2.DEVICE_BUSY, "" );
    }
}
