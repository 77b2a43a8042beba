/*
 * Runnable that calls onReady on the owning Session's listener when run.
 */
package unnamed;

final class TerminalTimeRequestJob implements Runnable {
   private Session owner;

   TerminalTimeRequestJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onReady();
   }
}
