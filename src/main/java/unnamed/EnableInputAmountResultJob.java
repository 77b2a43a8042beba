/*
 * Runnable that passes the boolean captured at construction to the session listener's onFlagD when
 * run.
 */
package unnamed;

final class EnableInputAmountResultJob implements Runnable {
   private Session owner;
   private final boolean flag;

   EnableInputAmountResultJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onFlagD(this.flag);
   }
}
