/*
 * When run, calls onCancelled on the session's listener, passing nothing.
 */
package unnamed;

final class PrintDataCancelledJob implements Runnable {
   private Session owner;

   PrintDataCancelledJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onCancelled();
   }
}
