package unnamed;

/**
 * Session's byte transport. On a Bluetooth 4 link the reader's notifications are piped into its
 * buffer, which WisePadController's link reads.
 */
final class Transport {
   /**
    * Final, so every caller of getBuffer shares this one buffer.
    */
   private final PipedBuffer buffer = new PipedBuffer();

   PipedBuffer getBuffer() {
      return buffer;
   }
}
