/*
 * Runnable that keeps a flag and a Hashtable from its constructor and, when run, passes that same
 * flag and table reference to onFlagTableD on the owning session's listener.
 */
package unnamed;

import java.util.Hashtable;

final class ReaderJobWithBoolTableD implements Runnable {
   private Session owner;
   private final boolean flag;
   private final Hashtable table;

   ReaderJobWithBoolTableD(Session owner, boolean flag, Hashtable table) {
      this.owner = owner;
      this.flag = flag;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onFlagTableD(this.flag, this.table);
   }
}
