/*
 * Runnable holding an int; when WisePadController.listener is an ExtendedDeviceListener (false
 * when it is null), run reads it and the int into locals.
 */
package unnamed;

final class WisePadDisplayAsteriskRequestTask implements Runnable {
  private final int code;

  WisePadDisplayAsteriskRequestTask(WisePadController controller, int code) {
    this.code = code;
  }

  @Override
  public final void run() {
    if (WisePadController.listener instanceof ExtendedDeviceListener) {
      DeviceListener listener = WisePadController.listener;
      int code = this.code;
    }
  }
}
