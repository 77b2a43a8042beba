/*
 * Runnable that passes the text captured at construction to the session listener's onOutput when
 * run.
 */
package unnamed;

final class EmvReportJob implements Runnable {
   private Session owner;
   private final String text;

   EmvReportJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onOutput(this.text);
   }
}
