package unnamed;

/**
 * Runnable that tells the session listener the operation succeeded.
 */
final class SuccessJob implements Runnable {
   private Session owner;

   SuccessJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onSuccess();
   }
}
