package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands an EMV result and a parameter table to the listener; the owner argument is
 * not kept.
 */
final class ReturnTransactionResultTask implements Runnable {
    private final EmvResult3 request;
    private final Hashtable params;

    ReturnTransactionResultTask(SwipeDeviceController owner, EmvResult3 request, Hashtable params) {
        this.request = request;
        this.params = params;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnTransactionResult2(request, params);
    }
}
