/*
 * Runnable for a completed auto-configuration: run passes the stored flag and text to the session
 * listener's onFlagMessageC.
 */
package unnamed;

final class AutoConfigCompletedJob implements Runnable {
   private Session owner;
   private final boolean flag;
   private final String text;

   AutoConfigCompletedJob(Session owner, boolean flag, String text) {
      this.owner = owner;
      this.flag = flag;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onFlagMessageC(this.flag, this.text);
   }
}
