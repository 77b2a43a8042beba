/*
 * Runnable that calls onTestDone on the owning session's listener when run.
 */
package unnamed;

final class TestDoneJob implements Runnable {
   private Session owner;

   TestDoneJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onTestDone();
   }
}
