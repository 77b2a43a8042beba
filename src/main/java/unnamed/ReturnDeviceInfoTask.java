package unnamed;

import java.util.Hashtable;

/**
 * Runnable that hands a config table to the listener's onReturnDeviceInfo; the owner argument is not kept.
 */
final class ReturnDeviceInfoTask implements Runnable {
    private final Hashtable table;

    ReturnDeviceInfoTask(SwipeDeviceController owner, Hashtable table) {
        this.table = table;
    }

    public final void run() {
        // The table is not copied; changes before run reach the listener.
        SwipeDeviceController.listener.onReturnDeviceInfo(table);
    }
}
