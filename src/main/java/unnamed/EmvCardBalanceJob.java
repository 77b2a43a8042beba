/*
 * Runnable that passes the boolean and the text captured at construction, in that order, to the
 * session listener's onStateMessage.
 */
package unnamed;

final class EmvCardBalanceJob implements Runnable {
   private Session owner;
   private final boolean flag;
   private final String text;

   EmvCardBalanceJob(Session owner, boolean flag, String text) {
      this.owner = owner;
      this.flag = flag;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onStateMessage(this.flag, this.text);
   }
}
