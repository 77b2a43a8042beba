/*
 * Runnable that calls onStarted, with no arguments, on the owning session's listener when run.
 */
package unnamed;

import java.util.List;

final class StartedJob implements Runnable {
   private Session owner;
   private final List list;

   StartedJob(Session owner, List list) {
      this.owner = owner;
      this.list = list;
   }

   public final void run() {
      this.owner.listener.onStarted();
   }
}
