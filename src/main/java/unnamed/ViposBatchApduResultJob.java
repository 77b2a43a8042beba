/*
 * Runnable that hands the Hashtable given at construction, as the same reference, to the Session
 * listener's onTableF when run.
 */
package unnamed;

import java.util.Hashtable;

final class ViposBatchApduResultJob implements Runnable {
   private Session owner;
   private final Hashtable table;

   ViposBatchApduResultJob(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableF(this.table);
   }
}
