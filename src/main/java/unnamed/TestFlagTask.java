/*
 * Runnable that keeps a test item and a boolean in final fields; running it calls onClose on the
 * session's listener.
 */
package unnamed;

final class TestFlagTask implements Runnable {

    private final boolean result;

    private Session controller;

    private final TestItem testName;


    TestFlagTask(Session controller, TestItem testName, final boolean result) {
        this.controller = controller;
        this.testName = testName;
        this.result = result;
    }


    @Override
    public final void run() {
        controller.listener.onClose();
    }
}
