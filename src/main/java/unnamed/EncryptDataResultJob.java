/*
 * Runnable that passes the boolean and the Hashtable captured at construction, in that order, to
 * the session listener's onFlagTable when run.
 */
package unnamed;

import java.util.Hashtable;

final class EncryptDataResultJob implements Runnable {
   private Session owner;
   private final boolean flag;
   private final Hashtable table;

   EncryptDataResultJob(Session owner, boolean flag, Hashtable table) {
      this.owner = owner;
      this.flag = flag;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onFlagTable(this.flag, this.table);
   }
}
