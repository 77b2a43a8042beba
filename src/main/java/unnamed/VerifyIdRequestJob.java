/*
 * Runnable that passes the text given to its constructor to the Session listener's onStatus when
 * run.
 */
package unnamed;

final class VerifyIdRequestJob implements Runnable {
   private Session owner;
   private final String text;

   VerifyIdRequestJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onStatus(this.text);
   }
}
