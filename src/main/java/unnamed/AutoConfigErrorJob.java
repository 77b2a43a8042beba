/*
 * Runnable whose run hands the stored DeviceErrorType to the session listener's onErrorType.
 */
package unnamed;

final class AutoConfigErrorJob implements Runnable {
   private Session owner;
   private final DeviceErrorType errorType;

   AutoConfigErrorJob(Session owner, DeviceErrorType errorType) {
      this.owner = owner;
      this.errorType = errorType;
   }

   public final void run() {
      this.owner.listener.onErrorType(this.errorType);
   }
}
