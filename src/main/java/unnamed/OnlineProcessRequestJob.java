/*
 * Holds one string and, when run, hands it to onInfo of the session's listener, which is looked up
 * only at run time.
 */
package unnamed;

final class OnlineProcessRequestJob implements Runnable {

    private final String string;
    private Session controller;

    OnlineProcessRequestJob(Session controller, final String string) {
        this.controller = controller;
        this.string = string;
    }


    @Override
    public final void run() {
    	controller.listener.onInfo(string);
    }
}
