/*
 * Runnable that keeps an EMV result and a table and, when run, passes both to the static
 * listener's onReturnTransactionResult2, dropping the owner.
 */
package unnamed;

import java.util.Hashtable;

final class ReturnTransactionResultTask implements Runnable {
    private final EmvResult3 result;
    private final Hashtable params;

    ReturnTransactionResultTask(SwipeDeviceController owner, EmvResult3 result, Hashtable params) {
        this.result = result;
        this.params = params;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnTransactionResult2(result, params);
    }
}
