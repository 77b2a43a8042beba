package unnamed;

import java.util.Hashtable;

/**
 * Runnable that waits 100 ms and then reports onDeviceReady with a null table.
 */
final class DelayedHashtableCallTask implements Runnable {

    private DeviceChannel owner;

    DelayedHashtableCallTask(final DeviceChannel controller) {
        this.owner = controller;
    }

    @Override public final void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {
        }
        owner.listener.onDeviceReady((Hashtable) null);
    }
}
