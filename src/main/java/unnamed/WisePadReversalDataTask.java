/*
 * Runnable that hands its stored string to onError of the static WisePadController.listener when
 * run.
 */
package unnamed;

final class WisePadReversalDataTask implements Runnable {
  private final String text;

  WisePadReversalDataTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onError(this.text);
  }
}
