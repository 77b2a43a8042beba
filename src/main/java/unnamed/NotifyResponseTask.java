package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands a response table to the listener's onReturnEmvReportList; the owner argument is not
 * kept.
 */
final class NotifyResponseTask implements Runnable {
    private final Hashtable table;

    NotifyResponseTask(SwipeDeviceController owner, Hashtable table) {
        this.table = table;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnEmvReportList(table);
    }
}
