/*
 * Reacts to headset plug broadcasts while the controller's mode is AUDIO or NONE. On plug-in it
 * posts the plugged event, resumes a pending OTA request, restarts recording on a few device
 * models and adjusts volume. On unplug it ends OTA and tears down an active EMV controller,
 * restarting audio detection if that link was audio. It then clears the pending PIN response,
 * posts the unplugged event and resets music volume. It shares static state with
 * SwipeDeviceController: otaInProgress, controllerActive, emvController, pinResponse and
 * audioRecorder.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

/**

 This broadcast receiver is used only if the audio jack is used to talk to the device.

 */
final class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * owner supplies the mode check and the OTA calls. uiThreadController receives the event posts
     * and the audio restarts.
     */
    private SwipeDeviceController owner, uiThreadController;

    /**
     * headsetPlugged is true only when the last broadcast reported both the plug and a microphone.
     * plugReceived records that any plug broadcast has arrived.
     */
    boolean headsetPlugged = false;
    boolean plugReceived = false;

    HeadsetPlugReceiver(final SwipeDeviceController uiThreadController,
                        final SwipeDeviceController controller) {

        this.uiThreadController = uiThreadController;
        this.owner = controller;
    }

    // the reader counts as ready while a headset with a microphone is plugged in
    final boolean isReady() {
        return headsetPlugged;
    }

    @Override public final void onReceive(final Context context,
                                          final Intent intent) {

        // In any other connection mode the broadcast is ignored, so neither flag changes.
        if (owner.getMode() != ConnectionType3.AUDIO && owner.getMode() != ConnectionType3.NONE) {
            return;
        }

        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {

            plugReceived = true;
            // Both extras read as 0 when absent, which counts as unplugged.
            int headsetState = intent.getExtras().getInt("state");
            int microphoneState = intent.getExtras().getInt("microphone");

            // "1" is connected, "0" is disconnected
            headsetPlugged = (headsetState != 0 && microphoneState != 0);

            AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (headsetPlugged) {
                uiThreadController.postDevicePlugged(false);
                if (SwipeDeviceController.otaInProgress) {
                    owner.postRequest();
                }
                // On these models a running recording is stopped, given 200 ms, then started
                // again. A failure to restart is ignored.
                if ((Build.MODEL.equalsIgnoreCase("DROID Pro") ||
                        Build.MODEL.equalsIgnoreCase("DROID2") ||
                        Build.MODEL.equalsIgnoreCase("DROIDX") ||
                        Build.MODEL.equalsIgnoreCase("MB612") ||
                        Build.MODEL.equalsIgnoreCase("ME525+")) &&
                        SwipeDeviceController.audioRecorder.isRecording()) {
                    SwipeDeviceController.audioRecorder.stopRecording();
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        SwipeDeviceController.audioRecorder.start();
                    } catch (Exception ignored) {
                    }
                }
                uiThreadController.adjustVolume();
            } else {
                if (SwipeDeviceController.otaInProgress) {
                    owner.finishOta();
                }
                // The connection type is read before emvController is set to null, because it
                // decides whether audio is restarted afterwards.
                if (SwipeDeviceController.controllerActive) {
                    final ConnectionType2 type = SwipeDeviceController.emvController.getConnectionType();
                    SwipeDeviceController.controllerActive = false;
                    SwipeDeviceController.emvController.disconnect();
                    SwipeDeviceController.emvController.release();
                    SwipeDeviceController.emvController = null;
                    // Audio and detection restart only when the torn-down link was audio.
                    if (type == ConnectionType2.AUDIO) {
                        uiThreadController.restartAudio();
                        uiThreadController.restartDetection();
                    }
                }
                // A null pinResponse means no response is pending.
                SwipeDeviceController.pinResponse = null;
                uiThreadController.postDeviceUnplugged();
                // The delayed-reset path does the zeroing on a separate thread after 300 ms. One
                // model gets maximum volume instead. All others are zeroed at once.
                if (HardwareUtil.delayedReset) {
                    Thread volumeResetThread = new Thread(new DelayedVolumeResetTask(this, audioMgr));
                    volumeResetThread.start();
                } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                    audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                } else {
                    audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                if (HardwareUtil.restoreAudio) {
                    HardwareUtil.restoreAudioRoute();
                }
            }
        }
    }

}
