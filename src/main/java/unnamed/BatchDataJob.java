/*
 * Runnable whose run passes the stored batch-data text to the session listener's onMessage.
 */
package unnamed;

final class BatchDataJob implements Runnable {
   private Session owner;
   private final String text;

   BatchDataJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onMessage(this.text);
   }
}
