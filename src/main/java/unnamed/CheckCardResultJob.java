/*
 * Runnable for a check-card result: run gives the listener's onCardEvent the converted CardEvent
 * together with the card-data table the reader passed in.
 */
package unnamed;

import java.util.Hashtable;

final class CheckCardResultJob implements Runnable {
   private Session owner;
   private final CardEvent cardEvent;
   private final Hashtable table;

   CheckCardResultJob(Session owner, CardEvent cardEvent, Hashtable table) {
      this.owner = owner;
      this.cardEvent = cardEvent;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onCardEvent(this.cardEvent, this.table);
   }
}
