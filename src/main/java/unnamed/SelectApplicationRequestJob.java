/*
 * Runnable that, when run, hands its list to the owning Session listener's onList;
 * SessionCallback.onList builds it with flag false.
 */
package unnamed;

import java.util.List;

final class SelectApplicationRequestJob implements Runnable {
   private Session owner;
   private final List list;
   private final boolean flag;

   SelectApplicationRequestJob(Session owner, List list, boolean flag) {
      this.owner = owner;
      this.list = list;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onList(this.list);
   }
}
