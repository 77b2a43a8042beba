/*
 * Runnable holding one boolean; run reads WisePadController.listener and the boolean into locals
 * and calls nothing on them.
 */
package unnamed;

final class WisePadPowerOffIccResultTask implements Runnable {
  private final boolean enabled;

  WisePadPowerOffIccResultTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    boolean enabled = this.enabled;
  }
}
