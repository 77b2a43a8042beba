/*
 * Runnable whose run calls the session listener's onPinStart with no arguments.
 */
package unnamed;

final class ClearDisplayRequestJob implements Runnable {
   private Session owner;

   ClearDisplayRequestJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPinStart();
   }
}
