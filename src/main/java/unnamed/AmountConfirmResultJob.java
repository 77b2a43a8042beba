/*
 * A Runnable that, when run, hands the boolean fixed at construction to the owning Session's
 * listener via onFlag.
 */
package unnamed;

final class AmountConfirmResultJob implements Runnable {
   private Session owner;
   private final boolean flag;

   AmountConfirmResultJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onFlag(this.flag);
   }
}
