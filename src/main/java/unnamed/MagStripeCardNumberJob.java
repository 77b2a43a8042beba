/*
 * Holds a CardEvent and its text so that, when run, the session listener's onCardMessage receives
 * both together, in that order.
 */
package unnamed;

final class MagStripeCardNumberJob implements Runnable {
   private Session owner;
   private final CardEvent cardEvent;
   private final String text;

   MagStripeCardNumberJob(Session owner, CardEvent cardEvent, String text) {
      this.owner = owner;
      this.cardEvent = cardEvent;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onCardMessage(this.cardEvent, this.text);
   }
}
