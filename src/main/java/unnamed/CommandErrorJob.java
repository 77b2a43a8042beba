/*
 * Runnable for a reader error: run passes the converted DeviceCommandError and the message text to
 * the session listener's onCommandError.
 */
package unnamed;

final class CommandErrorJob implements Runnable {

    private final String errorMessage;
    private final DeviceCommandError errorType;
    private Session controller;

    CommandErrorJob(Session controller, DeviceCommandError error, String message) {
        this.controller = controller;
        errorType = error;
        errorMessage = message;
    }


    @Override
    public final void run() {
    	controller.listener.onCommandError(errorType, errorMessage);
    }
}
