package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Runnable that passes the stored Bluetooth device to onBluetoothDevice.
 */
final class BluetoothDeviceTask2 implements Runnable {
  private final BluetoothDevice device;

  BluetoothDeviceTask2(WisePadController controller, BluetoothDevice device) {
    this.device = device;
  }

  @Override
  public final void run() {
    WisePadController.listener.onBluetoothDevice(this.device);
  }
}
