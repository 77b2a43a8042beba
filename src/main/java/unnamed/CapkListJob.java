/*
 * Runnable whose run passes the stored CAPK list, the same List object, to the session listener's
 * onListResult.
 */
package unnamed;

import java.util.List;

final class CapkListJob implements Runnable {
   private Session owner;
   private final List list;

   CapkListJob(Session owner, List list) {
      this.owner = owner;
      this.list = list;
   }

   public final void run() {
      this.owner.listener.onListResult(this.list);
   }
}
