package unnamed;

/**
 * Runnable that passes the captured boolean to the listener's onFlagE.
 */
final class ReaderJobWithBoolF implements Runnable {
   private Session owner;
   private final boolean flag;

   ReaderJobWithBoolF(Session owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onFlagE(this.flag);
   }
}
