/*
 * When run, calls onLowPower on the session's listener; no data travels with it.
 */
package unnamed;

final class PowerDownJob implements Runnable {
   private Session owner;

   PowerDownJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onLowPower();
   }
}
