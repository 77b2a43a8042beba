/*
 * Runnable that calls onTesting on the owning session's listener when run.
 */
package unnamed;

final class TestingJob implements Runnable {
   private Session owner;

   TestingJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onTesting();
   }
}
