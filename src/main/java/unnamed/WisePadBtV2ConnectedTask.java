/*
 * Runnable that hands its stored BluetoothDevice to onBluetoothDevice of
 * WisePadController.listener; run throws NullPointerException if that listener is unset.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

final class WisePadBtV2ConnectedTask implements Runnable {
  private final BluetoothDevice device;

  WisePadBtV2ConnectedTask(WisePadController controller, BluetoothDevice device) {
    this.device = device;
  }

  @Override
  public final void run() {
    WisePadController.listener.onBluetoothDevice(this.device);
  }
}
