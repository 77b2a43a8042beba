package unnamed;

/**
 * Runnable that passes the captured PinInputMode to the session listener.
 */
final class ReaderJobWithPinMode implements Runnable {
   private Session owner;
   private final PinInputMode pinMode;

   ReaderJobWithPinMode(Session owner, PinInputMode pinMode) {
      this.owner = owner;
      this.pinMode = pinMode;
   }

   public final void run() {
      this.owner.listener.onPinMode(this.pinMode);
   }
}
