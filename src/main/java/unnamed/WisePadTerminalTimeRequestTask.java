/*
 * Stateless Runnable whose run calls onReady on the static WisePadController.listener.
 */
package unnamed;

final class WisePadTerminalTimeRequestTask implements Runnable {
  WisePadTerminalTimeRequestTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onReady();
  }
}
