/*
 * Callback contract for the reader's connection lifecycle, swipe readiness, command results, card
 * data, calibration, failures, auto-config progress and the found profile, plus one prompt whose
 * boolean answer gates the caller.
 */
package unnamed;

/**
 * Callbacks from the reader. onUserGrantRequest returns whether the caller should proceed.
 */
public interface ReaderListener {
   void onConnecting();

   void onConnected();

   void onDisconnected();

   void onTimeoutMessage(String text);

   void onReadyToSwipe();

   void onCommandResult(int command, byte[] data);

   void onCardData(byte type, byte[] data);

   void onReady();

   void onCalibrationNeeded();

   void onFailureInfo(int code, String message);

   void onAutoConfigProgress(int progress);

   void onProfileFound(ReaderConfig config);

   boolean onUserGrantRequest(int code, String message);
}
