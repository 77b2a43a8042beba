/*
 * Runnable that calls onPinCancel on the owning session's listener when run.
 */
package unnamed;

final class CardRemovedJob implements Runnable {
   private Session owner;

   CardRemovedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onPinCancel();
   }
}
