package unnamed;

/**
 * Runnable that passes the captured double to the listener's onAmount.
 */
final class ReaderJobWithDouble implements Runnable {
   private Session owner;
   private final double value;

   ReaderJobWithDouble(Session owner, double value) {
      this.owner = owner;
      this.value = value;
   }

   public final void run() {
      this.owner.listener.onAmount(this.value);
   }
}
