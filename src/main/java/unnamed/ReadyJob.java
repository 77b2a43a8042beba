package unnamed;

/**
 * Runnable that tells the session listener the reader is ready.
 */
final class ReadyJob implements Runnable {
   private Session owner;

   ReadyJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onReady();
   }
}
