/*
 * Runnable that calls onSuccess on the owner session's listener when run.
 */
package unnamed;

final class FinalConfirmRequestJob implements Runnable {
   private Session owner;

   FinalConfirmRequestJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onSuccess();
   }
}
