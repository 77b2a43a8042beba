package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands a flag and a parameter table to the listener's onReturnEncryptDataResult; the owner
 * argument is not kept.
 */
final class ReturnEncryptDataResultTask implements Runnable {
    private final boolean flag;
    private final Hashtable params;

    ReturnEncryptDataResultTask(SwipeDeviceController owner, boolean flag, Hashtable params) {
        this.flag = flag;
        this.params = params;
    }

    public final void run() {
        // params is delivered by reference; flag and params keep constructor order.
        SwipeDeviceController.listener.onReturnEncryptDataResult(flag, params);
    }
}
