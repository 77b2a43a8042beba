/*
 * Keeps one boolean and, when run, reports it to the session listener through onFlagF.
 */
package unnamed;

final class PowerOffNfcResultJob implements Runnable {
   private Session owner;
   private final boolean flag;

   PowerOffNfcResultJob(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onFlagF(this.flag);
   }
}
