package unnamed;

/**
 * Runnable that calls the global reader initialization; the owner argument is unused.
 */
final class InitGlobalsTask implements Runnable {

    InitGlobalsTask(SwipeDeviceController owner) {
    }

    public void run() {
        ReaderGlobals.initialize();
    }
}
