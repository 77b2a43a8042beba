/*
 * Runnable that forwards its stored boolean to onEnabledChanged of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadDisableInputAmountResultTask implements Runnable {
  private final boolean enabled;

  WisePadDisableInputAmountResultTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    WisePadController.listener.onEnabledChanged(this.enabled);
  }
}
