package unnamed;

import android.content.Context;

/**
 * Settings of the audio link, shared by the controller, its queue and its recorder, and the
 * audio auto-configuration that finds them. The settings travel as text "volumeMode,audioOn,
 * volumeOffset" (for example "1,true,2"): auto-configuration reports it, applyText takes it back.
 */
final class ReaderGlobals {

    static SwipeDeviceController controller;
    static CommandQueue commands;
    static AudioRecorder recorder;
    static Context context;

    // the settings in use: decode mode of the recorder, output on/off and the volume below maximum
    static int volumeMode = 0;
    static boolean audioOn = true;
    static int volumeOffset = 0;
    static boolean useAltVolume = false;

    // first payload byte of the commands, and the key index of the 0x50 handshake
    static byte commandCode = 0;
    static byte keyIndex = 0;

    // true while auto-configuration runs; the controller refuses other work meanwhile
    static volatile boolean deviceBusy = false;
    // true while an auto-configuration probe may still be playing
    static boolean audioPending = false;
    // the settings text applied last; an EMV controller that takes over gets it too
    static String pendingText = "";
    // the settings text of the last probe sent
    static String lastInfo = "";

    // what the reader must echo (tag 75) for the current probe, and whether it did
    static byte[] expectedReply;
    /**
     * Null until the reader answers the current probe; true or false after.
     */
    private static Boolean matched;

    // settings tried in turn by auto-configuration; the first is the default
    private static final String[] CANDIDATES = {"0,true,0", "1,true,0", "2,true,0", "0,true,2", "1,true,2", "2,true,2"};
    private static final long PROBE_MILLIS = 2000;

    static void setBusy(boolean busy) {
        // Waiters in awaitMatch wake on every change, so clearing busy ends a probe wait at once.
        synchronized (ReaderGlobals.class) {
            deviceBusy = busy;
            ReaderGlobals.class.notifyAll();
        }
    }

    static void setMatched(boolean match) {
        synchronized (ReaderGlobals.class) {
            matched = match;
            ReaderGlobals.class.notifyAll();
        }
    }

    static void clearAudio() {
        audioPending = false;
    }

    // the audio link stops, so a running auto-configuration ends
    static void releaseAudio() {
        setBusy(false);
    }

    static void applyText(String text) {
        pendingText = text;
        SwipeDeviceController.refreshStateFor(controller, false);
    }

    /**
     * Puts pendingText into the settings; text that does not parse leaves them as they are.
     * With stop, a running auto-configuration ends first and brings back the settings it
     * started from.
     */
    static void applyState(boolean stop) {
        // Returns without parsing; runAutoConfig, seeing busy cleared, puts back the text it
        // started from.
        if (stop && deviceBusy) {
            setBusy(false);
            return;
        }
        // Example: "1,true,2" gives mode 1, output on, offset 2.
        String[] parts = pendingText.split(",");
        try {
            // Both numbers parse before any setting changes, so bad or short text changes nothing;
            // parts[1] is not checked, and anything but "true" in any case turns output off.
            int mode = Integer.parseInt(parts[0]);
            int offset = Integer.parseInt(parts[2]);
            volumeMode = mode;
            audioOn = Boolean.parseBoolean(parts[1]);
            volumeOffset = offset;
        } catch (Exception e) {
        }
    }

    /**
     * Auto-configuration: tries each candidate setting with a probe frame (0x4A) that the reader
     * echoes in tag 75, and reports progress, then the first setting the reader answered, or
     * PHONE_NOT_SUPPORTED when none did, or INTERRUPTED when it was stopped. Runs on the caller's
     * thread until done.
     */
    static void runAutoConfig() {
        // Kept so an unsuccessful run puts the earlier settings back.
        String before = pendingText;
        setBusy(true);
        audioPending = true;
        boolean found = false;
        // Stops early on the first match, or when busy is cleared from outside.
        for (int step = 0; step < CANDIDATES.length && deviceBusy && !found; step++) {
            lastInfo = CANDIDATES[step];
            applyText(lastInfo);
            // Built after applyText, from volumeMode and volumeOffset as they stand then.
            byte[] probe = {(byte) step, (byte) volumeMode, (byte) volumeOffset};
            synchronized (ReaderGlobals.class) {
                // Set together under the lock setMatched uses, so a waiter never sees the new
                // probe with an old answer.
                expectedReply = probe;
                matched = null;
            }
            // Drops whatever is still queued from the last step before the new probe goes out.
            dropProbe();
            controller.sendRawBytes(probe);
            found = awaitMatch();
            // Example: with six candidates, step 0 reports about 16.7 and the last step 100.
            controller.postAutoConfigProgress(100.0 * (step + 1) / CANDIDATES.length);
        }
        // Once more after the loop, so the last probe does not outlive the run.
        dropProbe();
        // Read before setBusy(false) below, which would hide an outside stop.
        boolean stopped = !deviceBusy;
        setBusy(false);
        audioPending = false;
        if (found) {
            // The flag is true when the default, the first candidate, worked.
            controller.postAutoConfigCompleted(lastInfo.equals(CANDIDATES[0]), lastInfo);
            return;
        }
        applyText(before);
        controller.postAutoConfigError(stopped ? DeviceStatus.INTERRUPTED : DeviceStatus.PHONE_NOT_SUPPORTED);
    }

    // The last probe (or the PIN key request before it) gets no more time: it is dropped, and a
    // sender still waiting for the PIN key wakes without one and sends nothing.
    private static void dropProbe() {
        commands.clearQueue();
        synchronized (SwipeDeviceController.lock) {
            SwipeDeviceController.lock.notifyAll();
        }
    }

    private static boolean awaitMatch() {
        // Each probe gets up to PROBE_MILLIS, two seconds.
        long end = System.currentTimeMillis() + PROBE_MILLIS;
        synchronized (ReaderGlobals.class) {
            while (matched == null && deviceBusy && System.currentTimeMillis() < end) {
                try {
                    // At least 1 ms, since wait(0) would wait with no time limit.
                    ReaderGlobals.class.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // An interrupt counts as no match; wait clears the interrupt flag and it is
                    // not set again.
                    return false;
                }
            }
            // Null, meaning no answer in time, counts as no match.
            return matched != null && matched;
        }
    }
}
