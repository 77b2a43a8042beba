package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * WisePadController's listener for a Session: each event becomes the matching DeviceListener2 job,
 * posted on the Session's handler. Where the types leave the job open, this class and
 * ConnectionSettings choose the same one: Bluetooth link up BluetoothDisconnectJob (Bluetooth 2) or
 * BluetoothDisconnectJobB (Bluetooth 4); device info ReaderJobWithTable; amount entered
 * ReaderJobWithTableB; cancel check card ReaderJobWithBoolB; amount confirm ReaderJobWithBool;
 * disable / enable input amount ReaderJobWithBoolC / ReaderJobWithBoolD; encrypt data
 * ReaderJobWithBoolTable; card data / card balance ReaderJobWithBoolString / ReaderJobWithBoolStringB;
 * online request SendStringTask2; batch ReaderJobWithStringC; reversal ReaderJobWithStringB; verify
 * ID ReaderJobWithStringD; card number ReaderJobWithString; application list ReaderJobWithList;
 * amount, server connectivity, terminal time, clear display and final confirm requests ConnectedJob,
 * WaitingJob, ReadyJob, PinStartJob and SuccessJob; print end / cancelled FinishedJob /
 * CancelledJob; reader not found FailureJob.
 */
final class SessionCallback implements DeviceListener {
   private final Session session;

   SessionCallback(Session session) {
      this.session = session;
   }

   private void post(Runnable job) {
      session.handler.post(job);
   }

   public void onBluetoothDevice(BluetoothDevice device) {
      post(session.getConnectionType() == ConnectionType2.BLUETOOTH_4 ? new BluetoothDisconnectJobB(session, device) : new BluetoothDisconnectJob(session, device));
   }

   public void onCardInfo(CardEntryMode mode) {
      post(new SelectModeTask(session, Session.convert(SwipeMode.class, mode)));
   }

   public void onClose() {
      post(new FailureJob(session));
   }

   public void onConfig(boolean success, Hashtable data) {
      post(new ReaderJobWithBoolTable(session, success, data));
   }

   public void onConnected() {
      post(new ConnectedJob(session));
   }

   public void onDataError(CardReadResult result, String cardNumber) {
      post(new ReaderJobWithCardEventString(session, Session.toCardEvent(result), cardNumber));
   }

   public void onDataResult(CardReadResult result, Hashtable data) {
      post(new ReaderJobWithCardEventTable(session, Session.toCardEvent(result), data));
   }

   public void onDisconnected() {
      post(new WaitingJob(session));
   }

   public void onEmvResult(EmvResult3 result) {
      post(new ReaderJobWithEmvResult(session, result));
   }

   public void onEnabledChanged(boolean success) {
      post(new ReaderJobWithBoolC(session, success));
   }

   public void onError(String tlv) {
      post(new ReaderJobWithStringB(session, tlv));
   }

   public void onFailure(ErrorCode2 error, String message) {
      post(new SendCommandTask(session, Session.convert(DeviceCommandError.class, error), message));
   }

   public void onFinish() {
      post(new FinishedJob(session));
   }

   public void onFlag(boolean confirmed) {
      post(new ReaderJobWithBool(session, confirmed));
   }

   public void onInfo(String tlv) {
      post(new SendStringTask2(session, tlv));
   }

   public void onInputSource(PinInputMode source) {
      post(new ReaderJobWithPinMode(session, source));
   }

   public void onKeyEvent(BatteryLevel level) {
      post(new ReaderJobWithBattery(session, Session.convert(BatteryLevel2.class, level)));
   }

   public void onList(ArrayList applications) {
      post(new ReaderJobWithList(session, applications, false));
   }

   public void onLog(String tlv) {
      post(new ReaderJobWithStringD(session, tlv));
   }

   public void onMessage(String tlv) {
      post(new ReaderJobWithStringC(session, tlv));
   }

   public void onNotify(boolean success, String tlv) {
      post(new ReaderJobWithBoolString(session, success, tlv));
   }

   public void onParams(Hashtable info) {
      post(new ReaderJobWithTable(session, info));
   }

   public void onPinEntryEnd(PinEntryResult2 result, String number) {
      post(new ReaderJobWithPinEntryString(session, result, number));
   }

   public void onPinResult(PinResult result, Hashtable data) {
      post(new ReaderJobWithPinResultTable(session, result, data));
   }

   public void onPowerChanged(boolean success) {
      post(new ReaderJobWithBoolD(session, success));
   }

   public void onPrinterStatus(PrintResult result) {
      post(new ReaderJobWithPrintResult(session, result));
   }

   public void onProgress(int index, boolean reprint) {
      post(new ReaderJobWithIntBool(session, index, reprint));
   }

   public void onReady() {
      post(new ReadyJob(session));
   }

   public void onReset() {
      post(new CancelledJob(session));
   }

   public void onResponseData(Hashtable amount) {
      post(new ReaderJobWithTableB(session, amount));
   }

   public void onSignal(boolean success, String tlv) {
      post(new ReaderJobWithBoolStringB(session, success, tlv));
   }

   public void onStart() {
      post(new PinStartJob(session));
   }

   public void onStateChanged(DisplayMessage text) {
      post(new ReaderJobWithEvent(session, text));
   }

   public void onStatusChanged(boolean success) {
      post(new ReaderJobWithBoolB(session, success));
   }

   public void onStop() {
      post(new SuccessJob(session));
   }

   public void onTagWriteError(TagResult result, String value) {
      post(new ReaderJobWithTagString(session, result, value));
   }

   public void onTagWriteResult(TagResult result) {
      post(new ReaderJobWithTagResult(session, result));
   }

   public void onWarning(String maskedPan) {
      post(new ReaderJobWithString(session, maskedPan));
   }
}
