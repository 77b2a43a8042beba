/*
 * Keeps one boolean and, when run, reports it to the session listener through onFlagE.
 */
package unnamed;

final class PowerOffIccResultJob implements Runnable {
   private Session owner;
   private final boolean flag;

   PowerOffIccResultJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onFlagE(this.flag);
   }
}
