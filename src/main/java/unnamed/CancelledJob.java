package unnamed;

/**
 * Runnable that tells the session listener the operation was cancelled.
 */
final class CancelledJob implements Runnable {
   private Session owner;

   CancelledJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onCancelled();
   }
}
