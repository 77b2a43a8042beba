/*
 * A Runnable that, when run, passes the Hashtable given at construction to the owning Session's
 * listener via onTableResult.
 */
package unnamed;

import java.util.Hashtable;

final class AmountEnteredJob implements Runnable {
   private Session owner;
   private final Hashtable table;

   AmountEnteredJob(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableResult(this.table);
   }
}
