/*
 * Runnable that forwards its stored boolean and string together to onSignal of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadEmvCardBalanceTask implements Runnable {
  private final boolean enabled;
  private final String text;

  WisePadEmvCardBalanceTask(WisePadController controller, boolean enabled, String text) {
    this.enabled = enabled;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onSignal(this.enabled, this.text);
  }
}
