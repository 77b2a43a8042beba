/*
 * Runnable that reports the SwipeMode given at construction to the Session listener's onSwipeMode;
 * the listener is read from the Session only when run, not at construction.
 */
package unnamed;

final class WaitingForCardJob implements Runnable {

    private final SwipeMode swipeMode;

    private Session controller;

    WaitingForCardJob(Session controller, SwipeMode swipeMode) {
        this.controller = controller;
        this.swipeMode = swipeMode;
    }


    @Override
    public final void run() {
    	controller.listener.onSwipeMode(swipeMode);
    }
}
