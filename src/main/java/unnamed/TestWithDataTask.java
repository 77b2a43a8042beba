/*
 * Runnable whose constructor stores a test item, a result and a data string; run then calls
 * onResume on the session's listener with no arguments.
 */
package unnamed;

final class TestWithDataTask implements Runnable {

    private Session controller;

    private final String data;

    private final TestResult testResult;

    private final TestItem testName;


    TestWithDataTask(Session controller, TestItem testName, TestResult testResult, String data) {
        this.controller = controller;
        this.testName = testName;
        this.testResult = testResult;
        this.data = data;
    }


    @Override
    public final void run() {
        controller.listener.onResume();
    }
}
