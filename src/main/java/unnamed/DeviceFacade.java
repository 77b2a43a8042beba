/*
 * Exposes one shared instance that forwards each public call to a SwipeDeviceController built from
 * the first context and listener. getInstance creates that instance on first use. On later calls
 * it only swaps the controller's static listener, so the context given then is ignored. close
 * shuts the controller and clears the instance, after which the next getInstance needs a non-null
 * context again. parseConfig works without an instance.
 */
package unnamed;

import android.content.Context;

import java.util.Hashtable;

/**
 * Single-instance facade over SwipeDeviceController.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DeviceFacade {

    private SwipeDeviceController swipeController;
    // Shared across callers; set only in getInstance and reset to null by close.
    private static DeviceFacade instance;

    private DeviceFacade(Context context, AudioReaderListener listener) {

        // The controller receives the listener here; later listeners reach it through its static
        // listener field instead of this constructor.
        swipeController = new SwipeDeviceController(context, listener);
    }

		public static DeviceFacade getInstance(Context context, AudioReaderListener listener) {
        // The listener is checked first, so a null listener throws even when an instance already
        // exists.
        if (listener == null) {
            throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
        }
        if (instance == null) {
            // Context matters only when no instance exists yet.
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null");
            } else {
                instance = new DeviceFacade(context, listener);
            }
        } else {
            // an existing instance reports to the newly given listener
            SwipeDeviceController.listener = listener;
        }

        return instance;
    }

		public void startSwipe() {
        // Each public method here makes exactly one controller call and adds no checks of its own;
        // this one requests status.
        swipeController.requestStatus();
    }

		public void stopSwipe() {
        swipeController.readCapkList();
    }

		public void setPin(String pin) {
        swipeController.readCapkDetail(pin);
    }

		public boolean verifyPin(String param1, String param2, String param3, TransactionType transType) {
        // Returns the controller's boolean result unchanged.
        return swipeController.setTransactionParams(param1, param2, param3, transType);
    }

		public void startPinEntry() {
        swipeController.startDefaultCardCheck();
    }

		public void setConfig(Hashtable config) {
        swipeController.startCardCheck(config);
    }

		public void stopPinEntry() {
        swipeController.cancelCardCheck();
    }

		public void setAmount(String amount) {
        swipeController.startPinEntry(amount);
    }

		public void setListener(StartMode3 startMode) {
        swipeController.startEmv(startMode);
    }

		public void setTags(Hashtable tags) {
        swipeController.startTransactionFromTable(tags);
    }

		public void setTimeout(int timeout) {
        swipeController.selectApplication(timeout);
    }

		public void resetPinEntry() {
        swipeController.cancelSelectApplication();
    }

		public void setDebug(boolean enable) {
        swipeController.startRead(enable);
    }

		public void setBypass(boolean bypass) {
        swipeController.startWaitCard(bypass);
    }

		public void setKeyData(String paymentData) {
        swipeController.sendOnlineResult(paymentData);
    }

		public void setCardConfig(Decision resetDevice) {
        swipeController.startDeprecated(resetDevice);
    }

		public void setCurrency(String currencyCode) {
        swipeController.sendTerminalTime(currencyCode);
    }

		public void setForceOnline(boolean isOnlineRequired) {
        swipeController.startSeqRead(isOnlineRequired);
    }

		public void setEmvConfig(Hashtable config) {
        swipeController.loadTagTable(config);
    }

		public void startTransaction() {
        // The controller's startSwipe is reached through this method, not through the facade's own
        // startSwipe.
        swipeController.startSwipe();
    }

		public void stopTransaction() {
        swipeController.startSwipeAlt();
    }

    /**
     * Check if reader is ready
     * @return True if reader is ready, false if not ready
     */
		public boolean isReady() {
        return swipeController.isReady();
    }

		public void resetDevice() {
        swipeController.startAutoConfig();
    }

		public void setTerminalId(String terminalConfiguration) {
        swipeController.applyAudioSettings(terminalConfiguration);
    }

		public void startPrint() {
        swipeController.resetAudio();
    }

		public void startTest() {
        swipeController.stopAudioInput();
    }

		public void stopTest() {
        swipeController.startAudioPlayback();
    }

		// Only marks the controller as waiting; unlike close, it neither closes the controller nor
		// clears the instance.
		public void release() {
        swipeController.markWaiting();
    }

		public void setSound(boolean disableSound) {
        swipeController.setHeadsetState(disableSound);
    }

    /**
     * Closes the controller and drops the single instance.
     */
    public void close() {
        swipeController.closeController();
        // Clearing the instance lets a later getInstance build a fresh controller.
        instance = null;
    }

    /**
     * Parses a TLV string into a table.
     *
     * @param config A string containing TLV tags and values.
     * @return The parsed table.
     */
    public static Hashtable parseConfig(String config) {
        // Static, so tables can be parsed before or without creating the facade.
        return TlvParser.parseTable(config);
    }
		
		public void sendData(byte[] data) {
    	swipeController.startAudioWithData(data);
    }
}
