package unnamed;

import java.util.Hashtable;

/**
 * Runnable that forwards a Hashtable to onReturnKsn without changing it.
 */
final class ReturnKsnTask implements Runnable {

    private final Hashtable table;

    ReturnKsnTask(final SwipeDeviceController controller,
                  final Hashtable table) {
        this.table = table;
    }

    @Override public final void run() {
        // The listener is read at run time; null throws NullPointerException here.
        SwipeDeviceController.listener.onReturnKsn(table);
    }
}
