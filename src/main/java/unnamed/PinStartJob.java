package unnamed;

/**
 * Runnable that tells the session listener PIN entry has started.
 */
final class PinStartJob implements Runnable {
   private Session owner;

   PinStartJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPinStart();
   }
}
