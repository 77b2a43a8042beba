/*
 * Runnable whose run method does only one thing: call onBusy on the session's listener.
 */
package unnamed;

final class BusyJob implements Runnable {


    private Session controller;

    BusyJob(Session controller) {
        this.controller = controller;
    }


    @Override
    public final void run() {
    	controller.listener.onBusy();
    }
}
