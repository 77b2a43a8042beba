/*
 * Runnable that calls onConnected on the owning Session's listener when run.
 */
package unnamed;

final class SetAmountRequestJob implements Runnable {
   private Session owner;

   SetAmountRequestJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onConnected();
   }
}
