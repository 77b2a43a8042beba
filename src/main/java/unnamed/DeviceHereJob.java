package unnamed;

/**
 * Runnable that forwards a fixed boolean to the controller's device listener through onFlagG.
 */
final class DeviceHereJob implements Runnable {

    private final boolean flag;
    private Session controller;

    /**
     * The controller is kept, unlike in DeviceHereTask, because the listener is looked up through
     * it at run time.
     */
    DeviceHereJob(Session controller, final boolean flag) {
        this.controller = controller;
        this.flag = flag;
    }


    @Override
    public final void run() {
        // Reads listener at run time, so the listener current when the task runs receives
        // the flag.
        controller.listener.onFlagG(flag);
    }
}
