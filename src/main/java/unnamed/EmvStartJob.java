/*
 * Runnable that sends a single onEmvStart notification, with no arguments, to the owning session's
 * listener.
 */
package unnamed;

final class EmvStartJob implements Runnable {
   private Session owner;
   private final boolean flag;

   EmvStartJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onEmvStart();
   }
}
