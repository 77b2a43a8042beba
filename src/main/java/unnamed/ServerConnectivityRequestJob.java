/*
 * Runnable that, when run, calls onWaiting on the owning Session's listener.
 */
package unnamed;

final class ServerConnectivityRequestJob implements Runnable {
   private Session owner;

   ServerConnectivityRequestJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onWaiting();
   }
}
