/*
 * Runnable that hands its stored string to onLog of the static WisePadController.listener when
 * run.
 */
package unnamed;

final class WisePadVerifyIdRequestTask implements Runnable {
  private final String text;

  WisePadVerifyIdRequestTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onLog(this.text);
  }
}
