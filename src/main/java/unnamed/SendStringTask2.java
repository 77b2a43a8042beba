package unnamed;

/**
 * Runnable that forwards a fixed string to the device listener through onInfo.
 */
final class SendStringTask2 implements Runnable {

    private final String string;
    private Session controller;

    SendStringTask2(Session controller, final String string) {
        this.controller = controller;
        this.string = string;
    }


    @Override
    public final void run() {
    	controller.listener.onInfo(string);
    }
}
