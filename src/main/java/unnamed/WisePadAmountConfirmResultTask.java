/*
 * Runnable that waits 100 ms, then passes its flag to the static WisePadController listener's
 * onFlag.
 */
package unnamed;

final class WisePadAmountConfirmResultTask implements Runnable {
  private final boolean enabled;

  WisePadAmountConfirmResultTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    // An interrupted sleep is ignored, and onFlag still runs.
    try {
      Thread.sleep(100L);
    } catch (Exception e) {
    }
    WisePadController.listener.onFlag(this.enabled);
  }
}
