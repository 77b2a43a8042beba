package unnamed;

import java.util.Hashtable;

/**
 * Runnable that forwards a Hashtable to onReturnKsn without changing it.
 */
final class MapCallTask implements Runnable {

    private final Hashtable table;

    MapCallTask(final SwipeDeviceController controller,
                final Hashtable table) {
        this.table = table;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onReturnKsn(table);
    }
}
