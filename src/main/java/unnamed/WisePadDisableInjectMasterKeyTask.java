/*
 * Runnable holding one boolean; run reads WisePadController.listener and that boolean into locals
 * and calls no method on them.
 */
package unnamed;

final class WisePadDisableInjectMasterKeyTask implements Runnable {
  private final boolean enabled;

  WisePadDisableInjectMasterKeyTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    boolean enabled = this.enabled;
  }
}
