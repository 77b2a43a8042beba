package unnamed;

import java.util.Hashtable;

/**
 * Runnable that passes the captured Hashtable to the listener's onTableResult.
 */
final class ReaderJobWithTableB implements Runnable {
   private Session owner;
   private final Hashtable table;

   ReaderJobWithTableB(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableResult(this.table);
   }
}
