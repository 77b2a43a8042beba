/*
 * Runnable that hands the EmvResult3 captured at construction to the Session listener's
 * onEmvResult, reading the listener only when run.
 */
package unnamed;

final class TransactionResultJob implements Runnable {
   private Session owner;
   private final EmvResult3 emvResult;

   TransactionResultJob(Session owner, EmvResult3 emvResult) {
      this.owner = owner;
      this.emvResult = emvResult;
   }

   public final void run() {
      this.owner.listener.onEmvResult(this.emvResult);
   }
}
