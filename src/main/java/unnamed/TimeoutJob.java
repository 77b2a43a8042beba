/*
 * Runnable that calls onTimeout on the owning session's listener when run.
 */
package unnamed;

final class TimeoutJob implements Runnable {
   private Session owner;

   TimeoutJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onTimeout();
   }
}
