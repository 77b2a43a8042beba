/*
 * Runnable that calls onPrinting on the owning session's listener when run.
 */
package unnamed;

final class PrintingJob implements Runnable {
   private Session owner;

   PrintingJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPrinting();
   }
}
