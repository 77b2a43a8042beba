package unnamed;

/**
 * Runnable that reports the busy state to the controller's device listener.
 */
final class StopDeviceTask implements Runnable {


    private Session controller;

    StopDeviceTask(Session controller) {
        this.controller = controller;
    }


    @Override
    public final void run() {
    	controller.listener.onBusy();
    }
}
