/*
 * Runnable that forwards its stored boolean to onPowerChanged of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadEnableInputAmountResultTask implements Runnable {
  private final boolean enabled;

  WisePadEnableInputAmountResultTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    WisePadController.listener.onPowerChanged(this.enabled);
  }
}
