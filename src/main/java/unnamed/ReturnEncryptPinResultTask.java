package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands a parameter table to the listener's onReturnEncryptPinResult2; the owner argument is not kept.
 */
final class ReturnEncryptPinResultTask implements Runnable {
    private final Hashtable params;

    ReturnEncryptPinResultTask(SwipeDeviceController owner, Hashtable params) {
        this.params = params;
    }

    public final void run() {
        // params is not copied, so edits before run reach the listener.
        SwipeDeviceController.listener.onReturnEncryptPinResult2(params);
    }
}
