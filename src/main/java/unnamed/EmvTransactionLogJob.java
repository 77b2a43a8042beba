/*
 * Runnable that passes the string array captured at construction to the session listener's
 * onArrayResult when run.
 */
package unnamed;

final class EmvTransactionLogJob implements Runnable {
   private Session owner;
   private final String[] texts;

   EmvTransactionLogJob(Session owner, String[] texts) {
      this.owner = owner;
      this.texts = texts;
   }

   public final void run() {
      this.owner.listener.onArrayResult(this.texts);
   }
}
