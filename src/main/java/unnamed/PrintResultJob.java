/*
 * Keeps a PrintResult and, when run, passes it to the session listener's onPrintResult.
 */
package unnamed;

final class PrintResultJob implements Runnable {
   private Session owner;
   private final PrintResult printResult;

   PrintResultJob(Session owner, PrintResult printResult) {
      this.owner = owner;
      this.printResult = printResult;
   }

   public final void run() {
      this.owner.listener.onPrintResult(this.printResult);
   }
}
