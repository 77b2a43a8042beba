package unnamed;

/**
 * Runnable that passes the captured CapkItem to the session listener.
 */
final class CapkDetailJob implements Runnable {
   private Session owner;
   private final CapkItem capk;

   CapkDetailJob(Session owner, CapkItem capk) {
      this.owner = owner;
      this.capk = capk;
   }

   /**
    * The item is passed as captured; the listener is read when the job runs.
    */
   public final void run() {
      this.owner.listener.onCapk(this.capk);
   }
}
