/*
 * Runnable whose run method does only one thing: call onIdle on the session's listener.
 */
package unnamed;

final class IdleJob implements Runnable  {

    private Session controller;

    IdleJob(Session controller) {
        this.controller = controller;
    }


    @Override
    public final void run() {
    	controller.listener.onIdle();
    }
}
