/*
 * Runnable that passes the text captured at construction to the session listener's onData when
 * run.
 */
package unnamed;

final class EmvCardNumberJob implements Runnable {
   private Session owner;
   private final String text;

   EmvCardNumberJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onData(this.text);
   }
}
