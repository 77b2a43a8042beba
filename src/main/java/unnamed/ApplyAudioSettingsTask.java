/*
 * Runnable that hands its stored token to ReaderGlobals.applyText; the controller argument is
 * ignored.
 */
package unnamed;

final class ApplyAudioSettingsTask implements Runnable {
    private final String token;

    ApplyAudioSettingsTask(SwipeDeviceController owner, String token) {
        this.token = token;
    }

    public final void run() {
        ReaderGlobals.applyText(token);
    }
}
