package unnamed;

/**
 * Runnable that does nothing when run; the controller argument is ignored.
 */
final class NoOpTask implements Runnable {

    NoOpTask(Session controller) {

    }


    @Override
    public final void run() {
        // no-op
    }
}
