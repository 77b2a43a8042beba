/*
 * Stateless Runnable whose run calls onDisconnected on the static WisePadController.listener.
 */
package unnamed;

final class WisePadServerConnectivityRequestTask implements Runnable {
  WisePadServerConnectivityRequestTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onDisconnected();
  }
}
