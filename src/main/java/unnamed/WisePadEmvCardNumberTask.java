/*
 * Runnable that hands its stored string to onWarning of the static WisePadController.listener when
 * run.
 */
package unnamed;

final class WisePadEmvCardNumberTask implements Runnable {
  private final String text;

  WisePadEmvCardNumberTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onWarning(this.text);
  }
}
