/*
 * Runnable that passes its stored BatteryLevel to onKeyEvent of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadBatteryLowTask implements Runnable {
  private final BatteryLevel source;

  WisePadBatteryLowTask(WisePadController controller, BatteryLevel source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onKeyEvent(this.source);
  }
}
