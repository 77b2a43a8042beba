/*
 * Runnable whose run passes the stored CAPK location string to the session listener's onVersion.
 */
package unnamed;

final class CapkLocationJob implements Runnable {
   private Session owner;
   private final String text;

   CapkLocationJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onVersion(this.text);
   }
}
