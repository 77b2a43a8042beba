// Stand-in for the Rambler vendor's reader listener, which RamblerReader implements.
package unnamed;

import java.util.HashMap;

public interface RamblerDeviceListener {
   void onKsnReceived(String ksn);

   void onSwipeDetected();

   void onDecodeComplete(HashMap data);

   void onDecodeError(ReaderError error);

   void onDeviceError(String message);

   void onInterrupted();

   void onNoDeviceDetected();

   void onTimeout();

   void onWaitingForSwipe();

   void onWaitingForDevice();

   void onDevicePluggedIn();

   void onDeviceUnplugged();
}
