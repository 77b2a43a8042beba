/*
 * Runnable with no state whose run calls onStart on the static WisePadController.listener.
 */
package unnamed;

final class WisePadClearDisplayRequestTask implements Runnable {
  WisePadClearDisplayRequestTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onStart();
  }
}
