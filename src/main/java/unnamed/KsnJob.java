/*
 * Defers a Hashtable to the session listener: run passes it to onTableC when the job is executed.
 */
package unnamed;

import java.util.Hashtable;

final class KsnJob implements Runnable {
   private Session owner;
   private final Hashtable table;

   KsnJob(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableC(this.table);
   }
}
