package unnamed;

/**
 * Runnable that tells the session listener the operation failed.
 */
final class FailureJob implements Runnable {
   private Session owner;

   FailureJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onFailure();
   }
}
