/*
 * Runnable whose run hands the stored progress value to the session listener's onAmount,
 * unchanged.
 */
package unnamed;

final class AutoConfigProgressJob implements Runnable {
   private Session owner;
   private final double value;

   AutoConfigProgressJob(Session owner, double value) {
      this.owner = owner;
      this.value = value;
   }

   public final void run() {
      this.owner.listener.onAmount(this.value);
   }
}
