package unnamed;

import java.util.Hashtable;

/**
 * Runnable that passes the captured Hashtable to the listener's onTableF.
 */
final class ReaderJobWithTableF implements Runnable {
   private Session owner;
   private final Hashtable table;

   ReaderJobWithTableF(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableF(this.table);
   }
}
