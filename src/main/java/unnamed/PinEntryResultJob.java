/*
 * Pairs a PinResult with a Hashtable and, when run, passes both to the session listener's
 * onPinResultTable, the result first.
 */
package unnamed;

import java.util.Hashtable;

final class PinEntryResultJob implements Runnable {
   private Session owner;
   private final PinResult pinResult;
   private final Hashtable table;

   PinEntryResultJob(Session owner, PinResult pinResult, Hashtable table) {
      this.owner = owner;
      this.pinResult = pinResult;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onPinResultTable(this.pinResult, this.table);
   }
}
