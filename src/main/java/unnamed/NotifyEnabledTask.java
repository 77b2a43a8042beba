package unnamed;

/**
 * Runnable that hands the enabled state to the listener's onReturnPowerOffNfcResult2; the owner argument is not
 * kept.
 */
final class NotifyEnabledTask implements Runnable {
    private final boolean enabled;

    NotifyEnabledTask(SwipeDeviceController owner, boolean enabled) {
        this.enabled = enabled;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnPowerOffNfcResult2(enabled);
    }
}
