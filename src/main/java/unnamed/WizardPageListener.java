/*
 * Keeps the wizard's page state and Next button in step with the ViewPager. Selecting page 1, the
 * discovery page, relabels the button Close and starts Bluetooth discovery; every other page shows
 * Next.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.ralnenor.models.BluetoothReader;

public class WizardPageListener implements ViewPager.OnPageChangeListener {
    final BluetoothReader reader;
    final ReaderPagerAdapter wizardState;
    final Button nextButton;
    
    public WizardPageListener(BluetoothReader reader, ReaderPagerAdapter wizardState, Button nextButton) {
        this.reader = reader;
        this.wizardState = wizardState;
        this.nextButton = nextButton;
    }

    public void onPageScrolled(int i, float f, int i1) {
    }

    public void onPageSelected(int i) {
        // Recording the index here keeps BlinkUpdater's discovery-page check and the Next listener
        // in step with swipes as well as button clicks.
        wizardState.currentPage = i;
        if (i == 1) {
            // The discovery portion.  Set the button text to 'Close' and
            // initiate bluetooth device discovery.
            nextButton.setText("Close");
            // Discovery starts on every selection of page 1, so leaving the page and coming back
            // starts it again.
            BluetoothReader.startDiscoveryOf(reader);
        } else {
            nextButton.setText("Next");
        }
    }

    public void onPageScrollStateChanged(int i) {
    }
    
}
