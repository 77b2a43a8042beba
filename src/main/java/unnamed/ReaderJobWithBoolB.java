/*
 * Runnable that passes its stored flag to the owning session listener's onState callback when run.
 */
package unnamed;

final class ReaderJobWithBoolB implements Runnable {
   private Session owner;
   private final boolean flag;

   ReaderJobWithBoolB(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onState(this.flag);
   }
}
