/*
 * Handles Bluetooth broadcasts for the reader linking wizard: devices found, bond-state changes
 * and the end of discovery. A found device whose name contains "BT MAG" is recorded once by name
 * in the reader's discovered-devices map. It is then connected at once if already bonded, or else
 * sent to pairing, and a later change to BOND_BONDED triggers the connection. Progress shows in
 * the status text and is also recorded by adding markers to the shared list, whose size
 * BlinkUpdater watches to detect stalled discovery.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralnenor.models.BluetoothReader;

import java.util.List;

public class BluetoothScanReceiver extends BroadcastReceiver {
    final BluetoothReader reader;
    /**
     * Shared with LinkingWizardBlinkTask; it holds Integer markers, 1 when a reader is found and 2
     * when linking starts, not devices.
     */
    final List foundDevices;
    final TextView statusText;
    
    public BluetoothScanReceiver(BluetoothReader reader, List foundDevices, TextView statusText) {
        super();
        this.reader = reader;
        this.foundDevices = foundDevices;
        this.statusText = statusText;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Logger2.info("BT Device found: " + device.getAddress() + " | " + device.getName() + "| bond state: " + device.getBondState());
            // getName can return null for a device without a name, so null is checked before
            // contains.
            if ((device.getName() != null) && device.getName().contains("BT MAG")) {
                // Entries are keyed by name, so later broadcasts for a name already seen are
                // ignored.
                if (!BluetoothReader.getDiscoveredDevices(reader).containsKey(device.getName())) {
                    BluetoothReader.getDiscoveredDevices(reader).put(device.getName(), device);
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        // Already bonded: connect right away.
                        foundDevices.add(1);
                        statusText.setText("Linking Bluetooth Reader with your device...");
                        // Adding 1 and then 2 changes the list size, which resets BlinkUpdater's
                        // stall count.
                        foundDevices.add(2);
                        reader.connectToBluetoothReader(device.getAddress());
                    } else if (BluetoothReader.pairDeviceOf(reader, device)) {
                        // found a new device, initiate pairing
                        statusText.setText("Pairing with Bluetooth Reader...");
                        foundDevices.add(1);
                    } else {
                        // Pairing could not be started: reset and search again.
                        statusText.setText("Searching for Bluetooth Reader...");
                        // Clearing both the list and the map lets the same reader be found and
                        // tried again in the next discovery.
                        foundDevices.clear();
                        BluetoothReader.getDiscoveredDevices(reader).clear();
                        BluetoothReader.startDiscoveryOf(reader);
                    }
                }
            }
        } else

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // -1 is the fallback when the extra is missing, and it equals no bond state.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            Logger2.info("Bluetooth bond change detected: " + state);
            if (state == BluetoothDevice.BOND_BONDED) {
                statusText.setText("Linking Bluetooth Reader with your device...");
                foundDevices.add(2);
                BluetoothDevice bondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The address comes from the device carried in this bond broadcast.
                reader.connectToBluetoothReader(bondedDevice.getAddress());
            }
        } else

        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // Restart discovery once it has finished.
            Logger2.info("Bluetooth discovery has finished ");
            // Discovery restarts without clearing the map, so names already recorded are still
            // skipped.
            BluetoothReader.startDiscoveryOf(reader);
        }
    }
}
