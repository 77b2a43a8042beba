package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands a table to the listener's onReturnViposBatchExchangeApduResult; the owner argument is not kept.
 */
final class ReturnViposBatchExchangeApduTask implements Runnable {
    private final Hashtable table;

    ReturnViposBatchExchangeApduTask(SwipeDeviceController owner, Hashtable table) {
        this.table = table;
    }

    public final void run() {
        // table is not copied; changes before run reach the listener.
        SwipeDeviceController.listener.onReturnViposBatchExchangeApduResult(table);
    }
}
