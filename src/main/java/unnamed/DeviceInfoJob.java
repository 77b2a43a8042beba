/*
 * Runnable that hands the Hashtable captured at construction to the owner session's listener
 * through onTable.
 */
package unnamed;

import java.util.Hashtable;

final class DeviceInfoJob implements Runnable {
   private Session owner;
   private final Hashtable table;

   DeviceInfoJob(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTable(this.table);
   }
}
