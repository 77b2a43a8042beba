/*
 * Runnable bound to a Session and a BluetoothDevice; run calls the session listener's
 * onDisconnected with no arguments.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

final class BtV2ConnectedJob implements Runnable {
   private Session owner;
   private final BluetoothDevice device;

   BtV2ConnectedJob(Session owner, BluetoothDevice device) {
      this.owner = owner;
      this.device = device;
   }

   public final void run() {
      this.owner.listener.onDisconnected();
   }
}
