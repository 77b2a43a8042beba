/*
 * Runnable with no state whose run only reads WisePadController.listener into a local.
 */
package unnamed;

final class WisePadDevicePluggedTask implements Runnable {
  WisePadDevicePluggedTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
