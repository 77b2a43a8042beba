package com.bbpos.bbdevice.ota;

// Stand-in for the reader vendor's firmware-update (OTA) library: one controller that the reader drivers hand OTA data and end signals to.

import android.content.Context;

public class BBDeviceOTAController {
    private static BBDeviceOTAController instance;

    private final StringBuilder received = new StringBuilder();
    private String endMessage = "";
    private boolean finished = true;

    /** The one controller; the drivers pass no context or listener. */
    public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController();
        }
        return instance;
    }

    /**
     * OTA data from the reader (finished false, data as hex), or the end of the update (finished
     * true, with the reason; "" when it ended normally).
     */
    public synchronized void internalFunction1(boolean finished, String data) {
        if (finished) {
            this.endMessage = data;
        } else {
            if (this.finished) {
                this.received.setLength(0);
            }
            this.received.append(data);
        }
        this.finished = finished;
    }
}
