package unnamed;

/**
 * Runnable that passes the captured text to the listener's onVersion.
 */
final class ReaderJobWithStringF implements Runnable {
   private Session owner;
   private final String text;

   ReaderJobWithStringF(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onVersion(this.text);
   }
}
