/*
 * Touch listener that swallows every touch on its view; returning true marks each event handled,
 * so the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.ralnenor.models.BluetoothReader;

public class ReaderTouchBlocker implements View.OnTouchListener {
    final BluetoothReader reader;
    
    public ReaderTouchBlocker(BluetoothReader reader) {
        this.reader = reader;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Consume every touch event so it doesn't propagate.
        return true;
    }
    
}
