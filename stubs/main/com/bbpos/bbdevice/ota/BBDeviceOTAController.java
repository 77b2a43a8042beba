// Stand-in for the reader maker's firmware-update (OTA) library, which is not available here.
package com.bbpos.bbdevice.ota;

import android.content.Context;

/**
 * The reader controllers tell the firmware-update controller about the audio or Bluetooth link:
 * internalFunction1(false, hex) passes on data from the reader, internalFunction1(true, message)
 * says the link ended (message empty, or why). No update ever runs here, so there is nobody to
 * pass these on to and nothing comes back.
 */
public class BBDeviceOTAController {

    private static BBDeviceOTAController instance;

    private BBDeviceOTAController() {
    }

    public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController();
        }
        return instance;
    }

    public void internalFunction1(boolean linkEnded, String data) {
    }
}
