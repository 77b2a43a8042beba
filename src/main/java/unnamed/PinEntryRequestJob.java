/*
 * Carries the PinInputMode so that running the job hands it to the session listener's onPinMode.
 */
package unnamed;

final class PinEntryRequestJob implements Runnable {
   private Session owner;
   private final PinInputMode pinMode;

   PinEntryRequestJob(Session owner, PinInputMode pinMode) {
      this.owner = owner;
      this.pinMode = pinMode;
   }

   public final void run() {
      this.owner.listener.onPinMode(this.pinMode);
   }
}
