package unnamed;

import android.os.Looper;

/**
 * Public view over a ReaderCore; the getters return the core's fields directly.
 */
public class ReaderFacade {

    final ReaderCore core;

    ReaderFacade(ReaderCore core) {
        this.core = core;
    }

    public ReaderConfig getConfig() {
        return core.config;
    }

    public ReaderListener getDriver() {
        return core.driver;
    }

    public DeviceModel getModel() {
        return core.model;
    }

    //  Throws exception on wrong thread
    public void startTransaction(RequestTool requestTool) {
        // Must run on the main looper's thread, or a RuntimeException is thrown before any state
        // changes.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("this method must be called on main thread");
        }
        // If the config is not ready, the call returns silently, leaving transactionStarted unset
        // and sending no onConnected.
        if (!core.config.isReady())
            return;
        // The flag is set before the request is queued, and onConnected is sent after queueing.
        core.transactionStarted = true;
        core.config.getSession().getRequestQueue().submit(requestTool);
        core.driver.onConnected();
    }

    public int getCounter() {
        // The counter is static, so every facade and core share one value.
        return ReaderCore.counter;
    }

    public void resetCounter() {
        ReaderCore.counter = 0;
    }

    public void incrementCounter() {
        ReaderCore.counter++;
    }

    public void cancelTransaction() {
        core.cancelTransaction();
    }

}
