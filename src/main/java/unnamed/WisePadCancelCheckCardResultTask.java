/*
 * Runnable that forwards its stored boolean to onStatusChanged of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadCancelCheckCardResultTask implements Runnable {
  private final boolean enabled;

  WisePadCancelCheckCardResultTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    WisePadController.listener.onStatusChanged(this.enabled);
  }
}
