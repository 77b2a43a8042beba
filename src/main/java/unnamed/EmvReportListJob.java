/*
 * Runnable that passes the Hashtable captured at construction to the session listener's onTableE
 * when run.
 */
package unnamed;

import java.util.Hashtable;

final class EmvReportListJob implements Runnable {
   private Session owner;
   private final Hashtable table;

   EmvReportListJob(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   /**
    * Reads the listener when run, so the current listener gets the call.
    */
   public final void run() {
      this.owner.listener.onTableE(this.table);
   }
}
