package unnamed;

/**
 * Runnable that tells the session listener PIN entry is done.
 */
final class PinDoneJob implements Runnable {
   private Session owner;

   PinDoneJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPinDone();
   }
}
