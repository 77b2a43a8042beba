/*
 * Turns each reader event into a job bound to the Session and posts it on the session's handler,
 * so listener code runs on that handler's looper thread, in the order the jobs were posted, after
 * this callback has returned. Most methods build one job per event and post it. Several first
 * translate a reader-side type into the listener-side one through Session.convert or
 * Session.toCardEvent, and a few pass on only part of the event's arguments. Methods with empty
 * bodies post nothing, so the listener gets no call for those events. The job classes such as
 * CheckCardResultJob read session.listener only inside run, so the listener in place when the job
 * runs is the one called.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * SwipeDeviceController's listener for a Session on an audio link: each event becomes the matching
 * DeviceListener2 job, posted on the Session's handler. Events that WisePadController also reports go
 * to the jobs SessionCallback chooses; for the audio-only ones this class chooses: KSN
 * KsnJob; encrypt PIN result EncryptPinResultJob; EMV report list EmvReportListJob;
 * batch APDU result ViposBatchApduResultJob; CAPK list CapkListJob; CAPK location
 * CapkLocationJob; EMV report EmvReportJob; transaction log TransactionLogJob;
 * APDU exchange result ViposApduResultJob; update CAPK result UpdateCapkResultJob; power off ICC /
 * NFC PowerOffIccResultJob / PowerOffNfcResultJob; device here DeviceHereJob; auto-configuration
 * completed AutoConfigCompletedJob; EMV load / transaction log EmvLoadLogJob /
 * EmvTransactionLogJob; start EMV result EmvStartJob; card removed CardRemovedJob; encrypt PIN done
 * EncryptPinDoneJob; power down PowerDownJob; device plugged / unplugged DevicePluggedJob / DeviceUnpluggedJob.
 * The APDU, NFC and power-on events have no job.
 */
final class AudioSessionCallback implements AudioReaderListener {
   /**
    * The only state: its handler runs every job, and each job is built with this same Session.
    */
   private final Session session;

   AudioSessionCallback(Session session) {
      this.session = session;
   }

   /**
    * The boolean that Handler.post returns is not checked; once the handler's looper has quit, the
    * job is not run.
    */
   private void post(Runnable job) {
      session.handler.post(job);
   }

   public void onCardRemoved() {
      post(new CardRemovedJob(session));
   }

   /**
    * The reader's CardEntryMode is converted to SwipeMode before the job is built, so the listener
    * never sees the reader-side type.
    */
   public void onWaitingForCard2(CardEntryMode payload) {
      post(new WaitingForCardJob(session, Session.convert(SwipeMode.class, payload)));
   }

   /**
    * The status is mapped through Session.toCardEvent, while cardData is handed on as the same
    * table object, so the listener sees it as it stands when the job runs.
    */
   public void onReturnCheckCardResult2(CardReadStatus status, Hashtable cardData) {
      post(new CheckCardResultJob(session, Session.toCardEvent(status), cardData));
   }

   public void onReturnEncryptPinDone() {
      post(new EncryptPinDoneJob(session));
   }

   /**
    * Posts nothing, and so does onReturnDataDone, so the listener gets no call for either event.
    */
   public void onReturnEncryptDataDone() {
   }

   public void onReturnDataDone() {
   }

   /**
    * The cancelled flag is carried into the job unchanged.
    */
   public void onReturnEncryptPinFailed(boolean cancelled) {
      post(new ReaderJobWithBoolB(session, cancelled));
   }

   public void onReturnEncryptPinResult2(Hashtable encryptedPinInfo) {
      post(new EncryptPinResultJob(session, encryptedPinInfo));
   }

   public void onReturnEncryptDataResult(boolean success, Hashtable result) {
      post(new EncryptDataResultJob(session, success, result));
   }

   /**
    * The data string is dropped, and the job gets true only for ActionResult.SUCCESS; every other
    * result gives false.
    */
   public void onReturnDeprecatedResult(ActionResult result, String data) {
      post(new EmvStartJob(session, result == ActionResult.SUCCESS));
   }

   public void onReturnDeviceInfo(Hashtable info) {
      post(new DeviceInfoJob(session, info));
   }

   public void onReturnCapkList(List list) {
      post(new CapkListJob(session, list));
   }

   public void onReturnCapkDetail(CapkItem capk) {
      post(new CapkDetailJob(session, capk));
   }

   public void onReturnCapkLocation(String location) {
      post(new CapkLocationJob(session, location));
   }

   public void onReturnUpdateCapkResult(boolean success) {
      post(new UpdateCapkResultJob(session, success));
   }

   public void onReturnEmvReportList(Hashtable reports) {
      post(new EmvReportListJob(session, reports));
   }

   public void onReturnEmvReport(String report) {
      post(new EmvReportJob(session, report));
   }

   /**
    * The info table is not passed on; only the EmvResult3 reaches the job.
    */
   public void onReturnTransactionResult2(EmvResult3 result, Hashtable info) {
      post(new TransactionResultJob(session, result));
   }

   public void onReturnReadTerminalSettingResult2(TagResult result, String value) {
      post(new ReadTerminalSettingResultJob(session, result, value));
   }

   public void onReturnEmvCardNumber(String number) {
      post(new EmvCardNumberJob(session, number));
   }

   public void onReturnReversalData(String reversalData) {
      post(new ReversalDataJob(session, reversalData));
   }

   public void onReturnPowerOnIccResult2(boolean success, String ksn, String atr, int atrLength) {
   }

   public void onReturnPowerOffIccResult2(boolean success) {
      post(new PowerOffIccResultJob(session, success));
   }

   public void onReturnApduResult2(boolean success, String apdu, int length) {
   }

   public void onReturnApduResultWithPkcs7Padding2(boolean success, String apdu) {
   }

   public void onReturnViposExchangeApduResult2(String responseApdu) {
      post(new ViposApduResultJob(session, responseApdu));
   }

   public void onReturnViposBatchExchangeApduResult(Hashtable result) {
      post(new ViposBatchApduResultJob(session, result));
   }

   public void onReturnEmvCardBalance2(boolean success, String tlv) {
      post(new EmvCardBalanceJob(session, success, tlv));
   }

   public void onReturnEmvCardDataResult2(boolean success, String tlv) {
      post(new EmvCardDataResultJob(session, success, tlv));
   }

   public void onReturnEmvLoadLog(String[] log) {
      post(new EmvLoadLogJob(session, log));
   }

   public void onReturnEmvTransactionLog(String[] log) {
      post(new EmvTransactionLogJob(session, log));
   }

   public void onReturnNfcDataResult(CommandResult result, String data, int length) {
   }

   public void onReturnPowerOffNfcResult2(boolean success) {
      post(new PowerOffNfcResultJob(session, success));
   }

   public void onReturnPowerOnNfcResult2(boolean success, String data, int length) {
   }

   public void onReturnKsn(Hashtable ksnInfo) {
      post(new KsnJob(session, ksnInfo));
   }

   public void onReturnUpdateTerminalSettingResult2(TagResult result) {
      post(new UpdateTerminalSettingResultJob(session, result));
   }

   public void onRequestSetAmount() {
      post(new SetAmountRequestJob(session));
   }

   /**
    * The job always gets PinInputMode.KEYPAD, since this event carries no mode of its own.
    */
   public void onRequestPinEntryDeprecated() {
      post(new PinEntryRequestJob(session, PinInputMode.KEYPAD));
   }

   public void onRequestVerifyId(String tlv) {
      post(new VerifyIdRequestJob(session, tlv));
   }

   public void onRequestTerminalTime() {
      post(new TerminalTimeRequestJob(session));
   }

   public void onRequestDisplayText(DisplayMessage message) {
      post(new DisplayTextRequestJob(session, message));
   }

   public void onRequestClearDisplay() {
      post(new ClearDisplayRequestJob(session));
   }

   /**
    * The third argument is fixed at false for every selection request from this link.
    */
   public void onRequestSelectApplication(ArrayList applications) {
      post(new SelectApplicationRequestJob(session, applications, false));
   }

   public void onRequestFinalConfirm() {
      post(new FinalConfirmRequestJob(session));
   }

   public void onRequestOnlineProcess(String tlv) {
      post(new OnlineProcessRequestJob(session, tlv));
   }

   public void onRequestCheckServerConnectivity() {
      post(new ServerConnectivityRequestJob(session));
   }

   public void onReturnBatchData(String tlv) {
      post(new BatchDataJob(session, tlv));
   }

   public void onReturnTransactionLog(String tlv) {
      post(new TransactionLogJob(session, tlv));
   }

   /**
    * Posts nothing, like onDeprecatedRequestB, so the data of both requests is dropped.
    */
   public void onDeprecatedRequestA(String data) {
   }

   public void onDeprecatedRequestB(String data) {
   }

   /**
    * The progress value goes on unchanged, and AutoConfigProgressJob hands it to the listener's
    * onAmount.
    */
   public void onAutoConfigProgressUpdate2(double progress) {
      post(new AutoConfigProgressJob(session, progress));
   }

   public void onAutoConfigCompleted(boolean isDefault, String config) {
      post(new AutoConfigCompletedJob(session, isDefault, config));
   }

   /**
    * The DeviceStatus is converted to DeviceErrorType, just as onBatteryLow2 and onError2 convert
    * theirs before posting.
    */
   public void onAutoConfigError2(DeviceStatus error) {
      post(new AutoConfigErrorJob(session, Session.convert(DeviceErrorType.class, error)));
   }

   public void onBatteryLow2(BatteryLevel state) {
      post(new BatteryLowJob(session, Session.convert(BatteryLevel2.class, state)));
   }

   public void onDeviceHere2(boolean isHere) {
      post(new DeviceHereJob(session, isHere));
   }

   public void onError2(ErrorCode2 error, String message) {
      post(new CommandErrorJob(session, Session.convert(DeviceCommandError.class, error), message));
   }

   public void onPowerDown() {
      post(new PowerDownJob(session));
   }

   public void onNoDeviceDetected() {
      post(new NoDeviceDetectedJob(session));
   }

   public void onDevicePlugged() {
      post(new DevicePluggedJob(session));
   }

   public void onDeviceUnplugged() {
      post(new DeviceUnpluggedJob(session));
   }
}
