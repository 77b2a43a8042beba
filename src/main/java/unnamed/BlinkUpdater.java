/*
 * Runs one tick of the linking wizard on the UI thread. It swaps which of two icons is shown, and
 * on the discovery page it watches for stalled discovery. All the counters and views it uses live
 * on the LinkingWizardBlinkTask that posted it, so their state carries from one tick to the next.
 */
package unnamed;

import android.view.View;

import com.ralnenor.models.BluetoothReader;

class BlinkUpdater implements Runnable {

    final LinkingWizardBlinkTask task;
    
    BlinkUpdater(LinkingWizardBlinkTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        // The flag flips on every tick, so each icon shows for one tick at a time.
        if (task.visible) {
            task.iconOn.setVisibility(View.VISIBLE);
            task.iconOff.setVisibility(View.GONE);
            task.visible = false;
        } else {
            task.iconOn.setVisibility(View.GONE);
            task.iconOff.setVisibility(View.VISIBLE);
            task.visible = true;
        }

        // On the discovery page, restart discovery once the number of found
        // devices has not changed for 40 ticks.
        if (task.wizardState.currentPage == 1) {
            task.tickCount += 1;
            if (task.lastDeviceCount == task.foundDevices.size()) {
                // Example with an unchanged count: ticks 1 to 39 do nothing, tick 40 restarts
                // discovery, and tick 41 resets the count to 0 so another restart can follow 40
                // ticks later.
                if (task.tickCount > 40) {
                    // reset tick count and allow this to be retried.
                    task.tickCount = 0;
                } else if (task.tickCount == 40) {
                    Logger2.info("Resetting linking wizard");
                    task.wizardLayout.setVisibility(View.VISIBLE);
                    task.statusText.setText("Searching for Bluetooth Reader...");
                    BluetoothReader.getDiscoveredDevices(task.reader).clear();
                    BluetoothReader.startDiscoveryOf(task.reader);
                }
            } else {
                // Any change in the list size records the new size and starts the 40-tick wait
                // again.
                task.lastDeviceCount = task.foundDevices.size();
                task.tickCount = 0;
            }
        }
    }
    
}
