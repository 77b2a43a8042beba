/*
 * Stateless Runnable whose run calls onConnected on the static WisePadController.listener.
 */
package unnamed;

final class WisePadSetAmountRequestTask implements Runnable {
  WisePadSetAmountRequestTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onConnected();
  }
}
