/*
 * Runnable that reports the int given at construction to the owning session listener's onProgress
 * callback when run.
 */
package unnamed;

final class ReaderJobWithInt implements Runnable {
   private Session owner;
   private final int value;

   ReaderJobWithInt(Session owner, int value) {
      this.owner = owner;
      this.value = value;
   }

   public final void run() {
      this.owner.listener.onProgress(this.value);
   }
}
