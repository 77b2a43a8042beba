/*
 * Pairs a PinEntryResult2 with a text and, when run, delivers both to the session listener's
 * onPinResultMessage, the result first.
 */
package unnamed;

final class PhoneNumberJob implements Runnable {
   private Session owner;
   private final PinEntryResult2 pinEntryResult;
   private final String text;

   PhoneNumberJob(Session owner, PinEntryResult2 pinEntryResult, String text) {
      this.owner = owner;
      this.pinEntryResult = pinEntryResult;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onPinResultMessage(this.pinEntryResult, this.text);
   }
}
