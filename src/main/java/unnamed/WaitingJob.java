package unnamed;

/**
 * Runnable that tells the session listener the reader is waiting.
 */
final class WaitingJob implements Runnable {
   private Session owner;

   WaitingJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onWaiting();
   }
}
