package unnamed;

import java.util.Hashtable;

/**
 * Reports the masked PAN taken from the parsed data, with fill characters
 * shown as 'X' and trailing ones removed.
 */

final class NotifyMaskedPanTask implements Runnable {

    NotifyMaskedPanTask(SwipeDeviceController owner, boolean hasData, String tlv) {
        this.hasData = hasData;
        this.tlv = tlv;
    }

    private final boolean hasData;
    private final String tlv;

    public final void run() {

        // Without data the listener always gets an empty string.
        if( !hasData ) {
            SwipeDeviceController.listener.onReturnEmvCardNumber( "" );
            return;
        }
        Hashtable h = SwipeDeviceController.parseTable( tlv );

        String mpan = (String)h.get( "maskedPAN" );
        // A missing maskedPAN key reports an empty string.
        if( mpan == null )
            mpan = "";
        mpan = mpan.replaceAll( "f", "X" );
        mpan = mpan.replaceAll( "F", "X" );
        // Trailing fill is removed, so "1234ffff" becomes "1234XXXX" and then "1234".
        while( mpan.endsWith( "X" ) )
            mpan = mpan.substring( 0, mpan.length() - 1 );
        SwipeDeviceController.listener.onReturnEmvCardNumber( mpan );
    }
}
