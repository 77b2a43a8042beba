package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * SwipeDeviceController's listener for a Session on an audio link: each event becomes the matching
 * DeviceListener2 job, posted on the Session's handler. Events that WisePadController also reports go
 * to the jobs SessionCallback chooses; for the audio-only ones this class chooses: KSN
 * ReaderJobWithTableC; encrypt PIN result ReaderJobWithTableD; EMV report list ReaderJobWithTableE;
 * batch APDU result ReaderJobWithTableF; CAPK list ReaderJobWithListB; CAPK location
 * ReaderJobWithStringF; EMV report ReaderJobWithStringG; transaction log ReaderJobWithStringH;
 * APDU exchange result ReaderJobWithStringE; update CAPK result ReaderJobWithBoolE; power off ICC /
 * NFC ReaderJobWithBoolF / ReaderJobWithBoolG; device here SetSoundFlagTask; auto-configuration
 * completed ReaderJobWithBoolStringC; EMV load / transaction log ReaderJobWithStrings /
 * ReaderJobWithStringsB; start EMV result EmvStartJob; card removed PinCancelJob; encrypt PIN done
 * PinDoneJob; power down LowPowerJob; device plugged / unplugged CardInsertedJob / CardRemovedJob.
 * The APDU, NFC and power-on events have no job.
 */
final class ConnectionSettings implements AudioReaderListener {
   private final Session session;

   ConnectionSettings(Session session) {
      this.session = session;
   }

   private void post(Runnable job) {
      session.handler.post(job);
   }

   public void onCardRemoved() {
      post(new PinCancelJob(session));
   }

   public void onWaitingForCard2(CardEntryMode payload) {
      post(new SelectModeTask(session, Session.convert(SwipeMode.class, payload)));
   }

   public void onReturnCheckCardResult2(CardReadStatus status, Hashtable cardData) {
      post(new ReaderJobWithCardEventTable(session, Session.toCardEvent(status), cardData));
   }

   public void onReturnEncryptPinDone() {
      post(new PinDoneJob(session));
   }

   public void onReturnEncryptDataDone() {
   }

   public void onReturnDataDone() {
   }

   public void onReturnEncryptPinFailed(boolean cancelled) {
      post(new ReaderJobWithBoolB(session, cancelled));
   }

   public void onReturnEncryptPinResult2(Hashtable encryptedPinInfo) {
      post(new ReaderJobWithTableD(session, encryptedPinInfo));
   }

   public void onReturnEncryptDataResult(boolean success, Hashtable result) {
      post(new ReaderJobWithBoolTable(session, success, result));
   }

   public void onReturnDeprecatedResult(ActionResult result, String data) {
      post(new EmvStartJob(session, result == ActionResult.SUCCESS));
   }

   public void onReturnDeviceInfo(Hashtable info) {
      post(new ReaderJobWithTable(session, info));
   }

   public void onReturnCapkList(List list) {
      post(new ReaderJobWithListB(session, list));
   }

   public void onReturnCapkDetail(CapkItem capk) {
      post(new ReaderJobWithCapk(session, capk));
   }

   public void onReturnCapkLocation(String location) {
      post(new ReaderJobWithStringF(session, location));
   }

   public void onReturnUpdateCapkResult(boolean success) {
      post(new ReaderJobWithBoolE(session, success));
   }

   public void onReturnEmvReportList(Hashtable reports) {
      post(new ReaderJobWithTableE(session, reports));
   }

   public void onReturnEmvReport(String report) {
      post(new ReaderJobWithStringG(session, report));
   }

   public void onReturnTransactionResult2(EmvResult3 result, Hashtable info) {
      post(new ReaderJobWithEmvResult(session, result));
   }

   public void onReturnReadTerminalSettingResult2(TagResult result, String value) {
      post(new ReaderJobWithTagString(session, result, value));
   }

   public void onReturnEmvCardNumber(String number) {
      post(new ReaderJobWithString(session, number));
   }

   public void onReturnReversalData(String reversalData) {
      post(new ReaderJobWithStringB(session, reversalData));
   }

   public void onReturnPowerOnIccResult2(boolean success, String ksn, String atr, int atrLength) {
   }

   public void onReturnPowerOffIccResult2(boolean success) {
      post(new ReaderJobWithBoolF(session, success));
   }

   public void onReturnApduResult2(boolean success, String apdu, int length) {
   }

   public void onReturnApduResultWithPkcs7Padding2(boolean success, String apdu) {
   }

   public void onReturnViposExchangeApduResult2(String responseApdu) {
      post(new ReaderJobWithStringE(session, responseApdu));
   }

   public void onReturnViposBatchExchangeApduResult(Hashtable result) {
      post(new ReaderJobWithTableF(session, result));
   }

   public void onReturnEmvCardBalance2(boolean success, String tlv) {
      post(new ReaderJobWithBoolStringB(session, success, tlv));
   }

   public void onReturnEmvCardDataResult2(boolean success, String tlv) {
      post(new ReaderJobWithBoolString(session, success, tlv));
   }

   public void onReturnEmvLoadLog(String[] log) {
      post(new ReaderJobWithStrings(session, log));
   }

   public void onReturnEmvTransactionLog(String[] log) {
      post(new ReaderJobWithStringsB(session, log));
   }

   public void onReturnNfcDataResult(CommandResult result, String data, int length) {
   }

   public void onReturnPowerOffNfcResult2(boolean success) {
      post(new ReaderJobWithBoolG(session, success));
   }

   public void onReturnPowerOnNfcResult2(boolean success, String data, int length) {
   }

   public void onReturnKsn(Hashtable ksnInfo) {
      post(new ReaderJobWithTableC(session, ksnInfo));
   }

   public void onReturnUpdateTerminalSettingResult2(TagResult result) {
      post(new ReaderJobWithTagResult(session, result));
   }

   public void onRequestSetAmount() {
      post(new ConnectedJob(session));
   }

   public void onRequestPinEntryDeprecated() {
      post(new ReaderJobWithPinMode(session, PinInputMode.KEYPAD));
   }

   public void onRequestVerifyId(String tlv) {
      post(new ReaderJobWithStringD(session, tlv));
   }

   public void onRequestTerminalTime() {
      post(new ReadyJob(session));
   }

   public void onRequestDisplayText(DisplayMessage message) {
      post(new ReaderJobWithEvent(session, message));
   }

   public void onRequestClearDisplay() {
      post(new PinStartJob(session));
   }

   public void onRequestSelectApplication(ArrayList applications) {
      post(new ReaderJobWithList(session, applications, false));
   }

   public void onRequestFinalConfirm() {
      post(new SuccessJob(session));
   }

   public void onRequestOnlineProcess(String tlv) {
      post(new SendStringTask2(session, tlv));
   }

   public void onRequestCheckServerConnectivity() {
      post(new WaitingJob(session));
   }

   public void onReturnBatchData(String tlv) {
      post(new ReaderJobWithStringC(session, tlv));
   }

   public void onReturnTransactionLog(String tlv) {
      post(new ReaderJobWithStringH(session, tlv));
   }

   public void onDeprecatedRequestA(String data) {
   }

   public void onDeprecatedRequestB(String data) {
   }

   public void onAutoConfigProgressUpdate2(double progress) {
      post(new ReaderJobWithDouble(session, progress));
   }

   public void onAutoConfigCompleted(boolean isDefault, String config) {
      post(new ReaderJobWithBoolStringC(session, isDefault, config));
   }

   public void onAutoConfigError2(DeviceStatus error) {
      post(new ReaderJobWithErrorType(session, Session.convert(DeviceErrorType.class, error)));
   }

   public void onBatteryLow2(BatteryLevel state) {
      post(new ReaderJobWithBattery(session, Session.convert(BatteryLevel2.class, state)));
   }

   public void onDeviceHere2(boolean isHere) {
      post(new SetSoundFlagTask(session, isHere));
   }

   public void onError2(ErrorCode2 error, String message) {
      post(new SendCommandTask(session, Session.convert(DeviceCommandError.class, error), message));
   }

   public void onPowerDown() {
      post(new LowPowerJob(session));
   }

   public void onNoDeviceDetected() {
      post(new FailureJob(session));
   }

   public void onDevicePlugged() {
      post(new CardInsertedJob(session));
   }

   public void onDeviceUnplugged() {
      post(new CardRemovedJob(session));
   }
}
