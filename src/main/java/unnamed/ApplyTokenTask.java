package unnamed;

/**
 * Runnable that applies a token as global text; the owner argument is not kept.
 */
final class ApplyTokenTask implements Runnable {
    private final String token;

    ApplyTokenTask(SwipeDeviceController owner, String token) {
        this.token = token;
    }

    public final void run() {
        ReaderGlobals.applyText(token);
    }
}
