package unnamed;

/**
 * Callbacks from the reader. onVerify returns whether the caller should proceed.
 */
public interface ReaderListener {
   void onStart();

   void onStop();

   void onReset();

   void onText(String text);

   void onFinish();

   void onBytes(int code, byte[] data);

   void onByteData(byte type, byte[] data);

   void onReady();

   void onClose();

   void onStatus(int code, String message);

   void onCode(int code);

   void onResult(ReaderConfig config);

   boolean onVerify(int code, String message);
}
