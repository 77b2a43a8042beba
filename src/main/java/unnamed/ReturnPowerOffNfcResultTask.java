package unnamed;

/**
 * Runnable that hands the enabled state to the listener's onReturnPowerOffNfcResult2; the owner argument is not
 * kept.
 */
final class ReturnPowerOffNfcResultTask implements Runnable {
    private final boolean enabled;

    ReturnPowerOffNfcResultTask(SwipeDeviceController owner, boolean enabled) {
        this.enabled = enabled;
    }

    public final void run() {
        // enabled is copied at construction; the listener is resolved at run time.
        SwipeDeviceController.listener.onReturnPowerOffNfcResult2(enabled);
    }
}
