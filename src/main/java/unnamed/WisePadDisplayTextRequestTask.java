/*
 * Runnable that passes its stored DisplayMessage to onStateChanged of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadDisplayTextRequestTask implements Runnable {
  private final DisplayMessage source;

  WisePadDisplayTextRequestTask(WisePadController controller, DisplayMessage source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onStateChanged(this.source);
  }
}
