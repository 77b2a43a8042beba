/*
 * Stateless Runnable whose run calls onFinish on WisePadController.listener.
 */
package unnamed;

final class WisePadPrintDataEndTask implements Runnable {
  WisePadPrintDataEndTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onFinish();
  }
}
