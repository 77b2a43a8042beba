/*
 * Stateless Runnable whose run only reads the static WisePadController.listener into a local
 * variable.
 */
package unnamed;

final class WisePadDeviceUnpluggedTask implements Runnable {
  WisePadDeviceUnpluggedTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
