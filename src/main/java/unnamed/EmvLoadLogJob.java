/*
 * Runnable that passes the string array captured at construction to the session listener's onArray
 * when run.
 */
package unnamed;

final class EmvLoadLogJob implements Runnable {
   private Session owner;
   private final String[] texts;

   EmvLoadLogJob(Session owner, String[] texts) {
      this.owner = owner;
      this.texts = texts;
   }

   public final void run() {
      this.owner.listener.onArray(this.texts);
   }
}
