/*
 * Switches from the frame path to a new Session: flags a pending audio stop if audio is pending,
 * stops audio input, sets controllerActive, then builds the Session from appContext and settings
 * and configures it. It runs without an ensurePinKey check.
 */
package unnamed;

import java.util.Hashtable;

final class StartDeviceTask implements Runnable {

    private SwipeDeviceController owner;
    private final AppInfo settings;
    private final Hashtable params;

    StartDeviceTask(SwipeDeviceController owner, AppInfo settings, Hashtable params) {
        this.owner = owner;
        this.settings = settings;
        this.params = params;
    }

    public final void run() {
        if( ReaderGlobals.audioPending )
            SwipeDeviceController.pendingAudioStop = true;
        // audioOutputMode is true only while stopAudioInput runs.
        SwipeDeviceController.audioOutputMode = true;
        owner.stopAudioInput();
        SwipeDeviceController.audioOutputMode = false;
        SwipeDeviceController.controllerActive = true;
        SwipeDeviceController.emvController = new Session( SwipeDeviceController.appContext, settings );
        SwipeDeviceController.emvController.setHeadset( true );
        SwipeDeviceController.emvController.setParameters( params );
        // pendingText must be non-null; empty text is skipped.
        if( !ReaderGlobals.pendingText.equals( "" ) )
            SwipeDeviceController.emvController.applyText( ReaderGlobals.pendingText );
    }
}
