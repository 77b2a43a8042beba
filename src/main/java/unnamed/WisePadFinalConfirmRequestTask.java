/*
 * Runnable with no state whose run calls onStop on the static WisePadController.listener.
 */
package unnamed;

final class WisePadFinalConfirmRequestTask implements Runnable {
  WisePadFinalConfirmRequestTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onStop();
  }
}
