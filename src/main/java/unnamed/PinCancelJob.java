package unnamed;

/**
 * Runnable that tells the session listener PIN entry was cancelled.
 */
final class PinCancelJob implements Runnable {
   private Session owner;

   PinCancelJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPinCancel();
   }
}
