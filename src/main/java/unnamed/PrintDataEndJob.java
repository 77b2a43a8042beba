/*
 * When run, calls onFinished on the session's listener, passing nothing.
 */
package unnamed;

final class PrintDataEndJob implements Runnable {
   private Session owner;

   PrintDataEndJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onFinished();
   }
}
