/*
 * Runnable that logs the online-process request text and then forwards it unchanged to the shared
 * listener.
 */
package unnamed;

final class LogOnlineProcessTask implements Runnable {

    private final String text;

    LogOnlineProcessTask(final SwipeDeviceController controller,
                         final String text) {

        this.text = text;
    }

    @Override public final void run() {
        DebugLog.log("onRequestOnlineProcess: " + text);
        SwipeDeviceController.listener.onRequestOnlineProcess(text);
    }
}
