/*
 * Runnable that passes the boolean and the text captured at construction, in that order, to the
 * session listener's onFlagMessage.
 */
package unnamed;

final class EmvCardDataResultJob implements Runnable {
   private Session owner;
   private final boolean flag;
   private final String text;

   EmvCardDataResultJob(Session owner, boolean flag, String text) {
      this.owner = owner;
      this.flag = flag;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onFlagMessage(this.flag, this.text);
   }
}
