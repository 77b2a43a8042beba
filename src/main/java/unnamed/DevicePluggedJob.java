/*
 * Runnable that calls onCardInserted on the owner session's listener when run.
 */
package unnamed;

final class DevicePluggedJob implements Runnable {
   private Session owner;

   DevicePluggedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onCardInserted();
   }
}
