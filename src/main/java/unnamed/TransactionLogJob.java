/*
 * Runnable that passes the text fixed at construction to the Session listener's onNotice when run.
 */
package unnamed;

final class TransactionLogJob implements Runnable {
   private Session owner;
   private final String text;

   TransactionLogJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onNotice(this.text);
   }
}
