package unnamed;

import java.util.ArrayList;

/**
 * Runnable that forwards an ArrayList to onRequestSelectApplication; the controller argument is not kept.
 */
final class RequestSelectApplicationTask implements Runnable {

    private final ArrayList list;

    RequestSelectApplicationTask(final SwipeDeviceController controller,
                                 final ArrayList list) {
        // The list is kept by reference, so caller edits before run reach the listener.
        this.list = list;
    }

    @Override public final void run() {
        SwipeDeviceController.listener.onRequestSelectApplication(list);
    }
}
