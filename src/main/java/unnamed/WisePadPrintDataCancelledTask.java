/*
 * Stateless Runnable whose run calls onReset on the static WisePadController.listener.
 */
package unnamed;

final class WisePadPrintDataCancelledTask implements Runnable {
  WisePadPrintDataCancelledTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onReset();
  }
}
