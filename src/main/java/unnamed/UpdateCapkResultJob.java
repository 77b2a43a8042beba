/*
 * Runnable that delivers the boolean captured at construction to the Session listener's onFlagH
 * when it runs.
 */
package unnamed;

final class UpdateCapkResultJob implements Runnable {
   private Session owner;
   private final boolean flag;

   UpdateCapkResultJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onFlagH(this.flag);
   }
}
