/*
 * Runnable that passes the Hashtable captured at construction to the session listener's onTableD
 * when run.
 */
package unnamed;

import java.util.Hashtable;

final class EncryptPinResultJob implements Runnable {
   private Session owner;
   private final Hashtable table;

   EncryptPinResultJob(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableD(this.table);
   }
}
