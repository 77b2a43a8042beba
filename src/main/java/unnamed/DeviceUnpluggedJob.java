/*
 * Runnable that calls onCardRemoved on the owner session's listener when run.
 */
package unnamed;

final class DeviceUnpluggedJob implements Runnable {
   private Session owner;

   DeviceUnpluggedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onCardRemoved();
   }
}
