/*
 * Reacts to the system headset-plug broadcast by recording whether a headset with microphone is
 * present and steering the session's audio accordingly. On plug-in it notifies the session and,
 * when the connection type is audio, starts the audio connection. On removal it notifies the
 * session, resets audio setup and mutes the music stream, then optionally restores the audio
 * route.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

/**
 * This class used for detect the headset attach/detach status.
 */
final class HeadsetPlugReceiver2 extends BroadcastReceiver {
    private Session controller;

    boolean headsetConnected = false;
    boolean headsetEventSeen = false;

    HeadsetPlugReceiver2(Session controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent valve) {
        if (valve.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

            headsetEventSeen = true;
            int state = valve.getExtras().getInt("state");
            int microphone = valve.getExtras().getInt("microphone");
            // A headset without microphone (state 1, microphone 0) counts as disconnected;
            // Bundle.getInt returns 0 for a missing key, so absent values also read as
            // disconnected.
            headsetConnected = (state != 0) && (microphone != 0);
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (headsetConnected) {
                if (controller.audioRouteActive) controller.onHeadsetPlugged();
                // start the audio connection when audio is the current connection type
                if (controller.getConnectionType() != null && controller.getConnectionType() == ConnectionType2.AUDIO) {
                    controller.startAudioConnection();
                }
            } else {
                if (controller.audioRouteActive) controller.onHeadsetUnplugged();

                controller.audioHelper.setupAudio();

                // With delayed reset set, the mute runs on a separate thread after a 300 ms wait
                // instead of immediately.
                if (HardwareUtil.delayedReset) {
                    new Thread(new DelayedMuteTask(this, audio)).start();
                } else {
                    // One device model gets the stream raised to maximum instead of muted.
                    if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    } else {
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }

                if (HardwareUtil.restoreAudio) HardwareUtil.restoreAudioRoute();
            }
        }
    }
}
