/*
 * Runnable passing its text to the owning Session listener's onError, reading that listener at run
 * time.
 */
package unnamed;

final class ReversalDataJob implements Runnable {
   private Session owner;
   private final String text;

   ReversalDataJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onError(this.text);
   }
}
