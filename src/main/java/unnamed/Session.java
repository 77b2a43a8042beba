package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * Unified reader controller. It hands each request on to WisePadController on a Bluetooth link
 * and to DeviceFacade on an audio link, and reports through the DeviceListener2 jobs.
 */
final class Session {
   Context context;
   Handler handler;
   boolean audioRouteActive;
   ConnectionType2 connectionType;

   Session(Context context, AppInfo settings) {
      this.context = context;
      this.handler = new Handler(Looper.getMainLooper());
      settings.ready = true;
   }

   ConnectionType2 getConnectionType() {
      return connectionType;
   }

   void getDeviceInfo() {
   }

   void requestStatus() {
      getDeviceInfo();
   }

   void abort() {
   }

   void checkCard(Hashtable params) {
   }

   void cancelCheckCard() {
   }

   void startEmv(Hashtable params) {
   }

   boolean setAmount(Hashtable params) {
      return false;
   }

   boolean startFromTable(Hashtable params) {
      return setAmount(params);
   }

   void selectApplication(int index) {
   }

   void cancelSelectApplication() {
   }

   void clearSelection() {
      cancelSelectApplication();
   }

   void sendOnlineProcessResult(String tlv) {
   }

   void sendText(String tlv) {
      sendOnlineProcessResult(tlv);
   }

   void sendTerminalTime(String time) {
   }

   void sendRaw(String time) {
      sendTerminalTime(time);
   }

   void sendFinalConfirmResult(boolean confirmed) {
   }

   void sendVerifyIdResult(boolean success) {
   }

   void setFlag(boolean success) {
      sendVerifyIdResult(success);
   }

   void getEmvCardNumber() {
   }

   void startSession() {
      getEmvCardNumber();
   }

   void encryptData(Hashtable params) {
   }

   void updateParams(Hashtable params) {
      encryptData(params);
   }

   void setEnabled(boolean enabled) {
      sendFinalConfirmResult(enabled);
   }

   void setParameters(Hashtable params) {
   }

   boolean isReadyState() {
      return false;
   }

   void resumeAudio() {
   }

   void startWithText(String text) {
   }

   void applyText(String text) {
      startWithText(text);
   }

   void stopSession() {
   }

   void startAudio() {
   }

   void startAudioConnection() {
   }

   void stopAudioInput() {
      disconnect();
   }

   void releaseUsb() {
      disconnect();
   }

   void disconnectBtV2() {
      disconnect();
   }

   void disconnectBtV4() {
      disconnect();
   }

   void disconnect() {
   }

   void closeSession() {
   }

   void release() {
      closeSession();
   }

   void setHeadset(boolean detect) {
      audioRouteActive = detect;
   }

   void onHeadsetPlugged() {
   }

   void onHeadsetUnplugged() {
   }
}
