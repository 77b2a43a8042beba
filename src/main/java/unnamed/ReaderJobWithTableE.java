package unnamed;

import java.util.Hashtable;

/**
 * Runnable that passes the captured Hashtable to the listener's onTableE.
 */
final class ReaderJobWithTableE implements Runnable {
   private Session owner;
   private final Hashtable table;

   ReaderJobWithTableE(Session owner, Hashtable table) {
      this.owner = owner;
      this.table = table;
   }

   public final void run() {
      this.owner.listener.onTableE(this.table);
   }
}
