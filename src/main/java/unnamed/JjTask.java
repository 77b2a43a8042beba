package unnamed;

/**
 * Runnable that passes the stored status to onPrinterStatus.
 */
final class JjTask implements Runnable {
  private final PrinterStatus source;

  JjTask(WisePadController controller, PrinterStatus source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onPrinterStatus(this.source);
  }
}
