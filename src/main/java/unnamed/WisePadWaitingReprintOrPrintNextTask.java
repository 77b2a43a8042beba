/*
 * Stateless Runnable whose run only reads the static WisePadController.listener into a local.
 */
package unnamed;

final class WisePadWaitingReprintOrPrintNextTask implements Runnable {
  WisePadWaitingReprintOrPrintNextTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
