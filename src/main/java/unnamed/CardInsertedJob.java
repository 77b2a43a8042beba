package unnamed;

/**
 * Runnable that tells the session listener a card was inserted.
 */
final class CardInsertedJob implements Runnable {
   private Session owner;

   CardInsertedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onCardInserted();
   }
}
