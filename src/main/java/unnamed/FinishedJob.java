package unnamed;

/**
 * Runnable that tells the session listener the operation finished.
 */
final class FinishedJob implements Runnable {
   private Session owner;

   FinishedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onFinished();
   }
}
