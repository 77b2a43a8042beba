/*
 * Runnable that hands its stored string to onMessage of the static WisePadController.listener when
 * run.
 */
package unnamed;

final class WisePadBatchDataTask implements Runnable {
  private final String text;

  WisePadBatchDataTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onMessage(this.text);
  }
}
