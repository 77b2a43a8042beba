package unnamed;

/**
 * Runnable that tells the session listener that power is low.
 */
final class LowPowerJob implements Runnable {
   private Session owner;

   LowPowerJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onLowPower();
   }
}
