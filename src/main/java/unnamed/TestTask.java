/*
 * Runnable holding a test item and a message; running it calls onPause on the session's listener.
 */
package unnamed;

final class TestTask implements Runnable {

    private Session controller;

    private final String message;

    private final TestItem testName;


    TestTask(Session controller, TestItem testName, String message) {
        this.controller = controller;
        this.testName = testName;
        this.message = message;
    }


    @Override
    public final void run() {
        controller.listener.onPause();
    }
}
