package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * WisePadController's listener for a Session: each event becomes the matching DeviceListener2 job,
 * posted on the Session's handler. Where the types leave the job open, this class and
 * AudioSessionCallback choose the same one: Bluetooth link up BtV2ConnectedJob (Bluetooth 2) or
 * BtV4ConnectedJob (Bluetooth 4); device info DeviceInfoJob; amount entered
 * AmountEnteredJob; cancel check card ReaderJobWithBoolB; amount confirm AmountConfirmResultJob;
 * disable / enable input amount DisableInputAmountResultJob / EnableInputAmountResultJob; encrypt data
 * EncryptDataResultJob; card data / card balance EmvCardDataResultJob / EmvCardBalanceJob;
 * online request OnlineProcessRequestJob; batch BatchDataJob; reversal ReversalDataJob; verify
 * ID VerifyIdRequestJob; card number EmvCardNumberJob; application list SelectApplicationRequestJob;
 * amount, server connectivity, terminal time, clear display and final confirm requests SetAmountRequestJob,
 * ServerConnectivityRequestJob, TerminalTimeRequestJob, ClearDisplayRequestJob and FinalConfirmRequestJob; print end / cancelled PrintDataEndJob /
 * PrintDataCancelledJob; reader not found NoDeviceDetectedJob.
 */
final class SessionCallback implements DeviceListener {
   private final Session session;

   SessionCallback(Session session) {
      this.session = session;
   }

   /**
    * Events go through the handler, so listener calls run on the main thread in the order the
    * events arrived.
    */
   private void post(Runnable job) {
      session.handler.post(job);
   }

   public void onBluetoothDevice(BluetoothDevice device) {
      // Any type other than BLUETOOTH_4 reports as a Bluetooth 2 connection.
      post(session.getConnectionType() == ConnectionType2.BLUETOOTH_4 ? new BtV4ConnectedJob(session, device) : new BtV2ConnectedJob(session, device));
   }

   public void onCardInfo(CardEntryMode mode) {
      // A mode with no SwipeMode of the same name arrives as null.
      post(new WaitingForCardJob(session, Session.convert(SwipeMode.class, mode)));
   }

   public void onClose() {
      post(new NoDeviceDetectedJob(session));
   }

   public void onConfig(boolean success, Hashtable data) {
      post(new EncryptDataResultJob(session, success, data));
   }

   public void onConnected() {
      post(new SetAmountRequestJob(session));
   }

   public void onDataError(CardReadResult result, String cardNumber) {
      // The reader's NONE result reaches the listener as NO_CARD.
      post(new MagStripeCardNumberJob(session, Session.toCardEvent(result), cardNumber));
   }

   public void onDataResult(CardReadResult result, Hashtable data) {
      post(new CheckCardResultJob(session, Session.toCardEvent(result), data));
   }

   public void onDisconnected() {
      post(new ServerConnectivityRequestJob(session));
   }

   public void onEmvResult(EmvResult3 result) {
      post(new TransactionResultJob(session, result));
   }

   public void onEnabledChanged(boolean success) {
      post(new DisableInputAmountResultJob(session, success));
   }

   public void onError(String tlv) {
      post(new ReversalDataJob(session, tlv));
   }

   public void onFailure(ErrorCode2 error, String message) {
      // Error codes convert by name. A code with no DeviceCommandError of that name arrives as
      // null.
      post(new CommandErrorJob(session, Session.convert(DeviceCommandError.class, error), message));
   }

   public void onFinish() {
      post(new PrintDataEndJob(session));
   }

   public void onFlag(boolean confirmed) {
      post(new AmountConfirmResultJob(session, confirmed));
   }

   public void onInfo(String tlv) {
      post(new OnlineProcessRequestJob(session, tlv));
   }

   public void onInputSource(PinInputMode source) {
      post(new PinEntryRequestJob(session, source));
   }

   public void onKeyEvent(BatteryLevel level) {
      // A level with no BatteryLevel2 of the same name arrives as null.
      post(new BatteryLowJob(session, Session.convert(BatteryLevel2.class, level)));
   }

   public void onList(ArrayList applications) {
      post(new SelectApplicationRequestJob(session, applications, false));
   }

   public void onLog(String tlv) {
      post(new VerifyIdRequestJob(session, tlv));
   }

   public void onMessage(String tlv) {
      post(new BatchDataJob(session, tlv));
   }

   public void onNotify(boolean success, String tlv) {
      post(new EmvCardDataResultJob(session, success, tlv));
   }

   public void onParams(Hashtable info) {
      post(new DeviceInfoJob(session, info));
   }

   public void onPinEntryEnd(PinEntryResult2 result, String number) {
      post(new PhoneNumberJob(session, result, number));
   }

   public void onPinResult(PinResult result, Hashtable data) {
      post(new PinEntryResultJob(session, result, data));
   }

   public void onPowerChanged(boolean success) {
      post(new EnableInputAmountResultJob(session, success));
   }

   public void onPrinterStatus(PrintResult result) {
      post(new PrintResultJob(session, result));
   }

   public void onProgress(int index, boolean reprint) {
      post(new PrintDataRequestJob(session, index, reprint));
   }

   public void onReady() {
      post(new TerminalTimeRequestJob(session));
   }

   public void onReset() {
      post(new PrintDataCancelledJob(session));
   }

   public void onResponseData(Hashtable amount) {
      post(new AmountEnteredJob(session, amount));
   }

   public void onSignal(boolean success, String tlv) {
      post(new EmvCardBalanceJob(session, success, tlv));
   }

   public void onStart() {
      post(new ClearDisplayRequestJob(session));
   }

   public void onStateChanged(DisplayMessage text) {
      post(new DisplayTextRequestJob(session, text));
   }

   public void onStatusChanged(boolean success) {
      post(new ReaderJobWithBoolB(session, success));
   }

   public void onStop() {
      post(new FinalConfirmRequestJob(session));
   }

   public void onTagWriteError(TagResult result, String value) {
      post(new ReadTerminalSettingResultJob(session, result, value));
   }

   public void onTagWriteResult(TagResult result) {
      post(new UpdateTerminalSettingResultJob(session, result));
   }

   public void onWarning(String maskedPan) {
      post(new EmvCardNumberJob(session, maskedPan));
   }
}
