package unnamed;

import java.util.List;

/**
 * Runnable that hands a list to the listener's onReturnCapkList; the owner argument is not kept.
 */
final class ReturnCapkListTask implements Runnable {
    private final List list;

    ReturnCapkListTask(SwipeDeviceController owner, List list) {
        this.list = list;
    }

    public final void run() {
        // The list is not copied, so edits before run reach the listener.
        SwipeDeviceController.listener.onReturnCapkList(list);
    }
}
