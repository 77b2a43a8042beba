package unnamed;

/**
 * Runnable that reports the idle state to the controller's device listener.
 */
final class ResetDeviceTask2 implements Runnable  {

    private Session controller;

    ResetDeviceTask2(Session controller) {
        this.controller = controller;
    }


    @Override
    public final void run() {
    	controller.listener.onIdle();
    }
}
