/*
 * When run, reports onFailure to the session's listener; no data travels with it.
 */
package unnamed;

final class NoDeviceDetectedJob implements Runnable {
   private Session owner;

   NoDeviceDetectedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onFailure();
   }
}
