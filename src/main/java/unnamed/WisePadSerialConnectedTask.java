/*
 * Stateless Runnable whose run reads WisePadController.listener into a local only when it is an
 * ExtendedDeviceListener.
 */
package unnamed;

final class WisePadSerialConnectedTask implements Runnable {
  WisePadSerialConnectedTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    if (WisePadController.listener instanceof ExtendedDeviceListener) {
      DeviceListener listener = WisePadController.listener;
    }
  }
}
