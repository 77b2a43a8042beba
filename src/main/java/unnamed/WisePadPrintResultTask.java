/*
 * Runnable that passes its stored PrintResult to onPrinterStatus of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadPrintResultTask implements Runnable {
  private final PrintResult source;

  WisePadPrintResultTask(WisePadController controller, PrintResult source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onPrinterStatus(this.source);
  }
}
