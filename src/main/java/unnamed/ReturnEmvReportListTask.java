package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands a response table to the listener's onReturnEmvReportList; the owner argument is not
 * kept.
 */
final class ReturnEmvReportListTask implements Runnable {
    private final Hashtable table;

    ReturnEmvReportListTask(SwipeDeviceController owner, Hashtable table) {
        this.table = table;
    }

    public final void run() {
        // table is forwarded by reference; a null table reaches the listener as null.
        SwipeDeviceController.listener.onReturnEmvReportList(table);
    }
}
