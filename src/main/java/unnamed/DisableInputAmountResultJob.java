/*
 * Runnable that passes the boolean captured at construction to the session listener's onEnabled
 * when run.
 */
package unnamed;

final class DisableInputAmountResultJob implements Runnable {
   private Session owner;
   private final boolean flag;

   DisableInputAmountResultJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onEnabled(this.flag);
   }
}
