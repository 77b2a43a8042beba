/*
 * Timer task for the Bluetooth linking wizard that posts a BlinkUpdater to a Handler on every
 * tick. It holds all the state the updater reads and changes: the blink flag, the stall tick
 * count, the last seen size of the found-devices list, and the reader and views the updater
 * touches.
 */
package unnamed;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenor.models.BluetoothReader;

import java.util.List;
import java.util.TimerTask;

public class LinkingWizardBlinkTask extends TimerTask {
    /**
     * Starts true, so the first tick shows the on icon and hides the off icon.
     */
    boolean visible = true;
    /**
     * Ticks spent on the discovery page since the found-devices count last changed.
     */
    int tickCount = 0;
    int lastDeviceCount = 0;
    final BluetoothReader reader;
    final Handler handler;
    final ImageView iconOn;
    final ImageView iconOff;
    final ReaderPagerAdapter wizardState;    
    /**
     * The same list that BluetoothScanReceiver fills with markers; only its size is compared.
     */
    final List foundDevices;
    final LinearLayout wizardLayout;
    final TextView statusText;
    
    public LinkingWizardBlinkTask(BluetoothReader reader, Handler handler, ImageView iconOn, ImageView iconOff, ReaderPagerAdapter wizardState, List foundDevices, LinearLayout wizardLayout, TextView statusText) {
        super();
        this.reader = reader;
        this.handler = handler;
        this.iconOn = iconOn;
        this.iconOff = iconOff;
        this.wizardState = wizardState;        
        this.foundDevices = foundDevices;
        this.wizardLayout = wizardLayout;
        this.statusText = statusText;
    }
    
    @Override
    public void run() {
        // Timer tasks run off the UI thread, so the view updates are posted
        // to the Handler.
        this.handler.post(new BlinkUpdater(this));                      
    }    
    
}
