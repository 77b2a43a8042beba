package unnamed;

/**
 * Runnable that passes the captured CapkData to the session listener.
 */
final class ReaderJobWithCapk implements Runnable {
   private Session owner;
   private final CapkData capk;

   ReaderJobWithCapk(Session owner, CapkData capk) {
      this.owner = owner;
      this.capk = capk;
   }

   public final void run() {
      this.owner.listener.onCapk(this.capk);
   }
}
