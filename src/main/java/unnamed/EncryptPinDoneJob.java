/*
 * Runnable that calls onPinDone on the owner session's listener when run.
 */
package unnamed;

final class EncryptPinDoneJob implements Runnable {
   private Session owner;

   EncryptPinDoneJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPinDone();
   }
}
