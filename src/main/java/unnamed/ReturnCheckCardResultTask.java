/*
 * Runnable that keeps a card read status and a table and, when run, passes both to the static
 * listener's onReturnCheckCardResult2, dropping the owner.
 */
package unnamed;

import java.util.Hashtable;

final class ReturnCheckCardResultTask implements Runnable {
    private final CardReadStatus result;
    private final Hashtable params;

    ReturnCheckCardResultTask(SwipeDeviceController owner, CardReadStatus result, Hashtable params) {
        this.result = result;
        this.params = params;
    }

    public final void run() {
        SwipeDeviceController.listener.onReturnCheckCardResult2(result, params);
    }
}
