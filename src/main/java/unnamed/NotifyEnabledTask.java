package unnamed;

/**
 * Runnable that hands the enabled state to the listener's onEnabled; the owner argument is not
 * kept.
 */
final class NotifyEnabledTask implements Runnable {
    private final boolean enabled;

    NotifyEnabledTask(SwipeDeviceController owner, boolean enabled) {
        this.enabled = enabled;
    }

    public final void run() {
        SwipeDeviceController.listener.onEnabled(enabled);
    }
}
