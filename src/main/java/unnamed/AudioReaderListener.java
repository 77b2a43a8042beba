/*
 * Declares the callbacks of one controller: results of commands named onReturn…, requests from the
 * reader named onRequest…, auto-configuration progress, and device events such as plug, unplug,
 * battery and errors. Many results come as raw Hashtable, List or ArrayList values, so key names
 * and element types are not fixed here and implementations cast what they read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives every result and request of the audio reader controller (DeviceFacade). All calls
 * arrive on the looper of the thread that created the controller.
 */
public interface AudioReaderListener {
    void onWaitingForCard2(CardEntryMode payload);
    void onReturnCheckCardResult2(CardReadStatus cardReadStatus, Hashtable cardData);
    void onReturnEncryptPinDone();
    void onReturnEncryptDataDone();
    void onReturnDataDone();
    void onReturnEncryptPinFailed(boolean reason);
    void onReturnEncryptPinResult2(Hashtable encryptedPinInfo);
    void onReturnEncryptDataResult(boolean success, Hashtable result);
    /**
     * ActionResult has only SUCCESS and FAIL, so the outcome is two-valued; any detail comes in
     * the data string.
     */
    void onReturnDeprecatedResult(ActionResult reason, String data);
    void onReturnDeviceInfo(Hashtable info);
    void onReturnCapkList(List list);
    void onReturnCapkDetail(CapkItem capk);
    void onReturnCapkLocation(String location);
    void onReturnUpdateCapkResult(boolean success);
    void onReturnEmvReportList(Hashtable emvSettings);
    void onReturnEmvReport(String arg0);
    void onReturnTransactionResult2(EmvResult3 emvResult, Hashtable info);
    void onReturnReadTerminalSettingResult2(TagResult item, String terminalSetting);
    void onReturnEmvCardNumber(String number);
    void onReturnReversalData(String reversalData);
    /**
     * Only the first argument has a meaningful name; the other three are named unused and carry no
     * contract in this interface.
     */
    void onReturnPowerOnIccResult2(boolean success, String unused1, String unused2, int unused3);
    void onReturnPowerOffIccResult2(boolean success);
    void onReturnApduResult2(boolean success, String unused1, int unused2);
    void onReturnApduResultWithPkcs7Padding2(boolean success, String unused1);
    void onReturnViposExchangeApduResult2(String responseApdu);
    void onReturnViposBatchExchangeApduResult(Hashtable result);
    void onReturnEmvCardBalance2(boolean success, String unused1);
    void onReturnEmvCardDataResult2(boolean success, String cardData);
    void onReturnEmvLoadLog(String[] list);
    void onReturnEmvTransactionLog(String[] list);
    void onReturnNfcDataResult(CommandResult commandStatus, String unused1, int unused2);
    void onReturnPowerOffNfcResult2(boolean success);
    void onReturnPowerOnNfcResult2(boolean success, String unused1, int unused2);
    void onReturnKsn(Hashtable ksnInfo);
    void onReturnUpdateTerminalSettingResult2(TagResult item);
    void onRequestSetAmount();
    void onRequestPinEntryDeprecated();
    void onRequestVerifyId(String id);
    void onRequestTerminalTime();
    void onRequestDisplayText(DisplayMessage msg);
    void onRequestClearDisplay();
    /**
     * Raw ArrayList, like the one CardFlightDeviceHandler.emvRequestApplicationSelection takes, so
     * a list can be passed on without conversion.
     */
    void onRequestSelectApplication(ArrayList appList);
    void onRequestFinalConfirm();
    void onRequestOnlineProcess(String tlv);
    void onRequestCheckServerConnectivity();
    void onReturnBatchData(String tlv);
    void onReturnTransactionLog(String tlv);
    void onDeprecatedRequestA(String arg0);
    void onDeprecatedRequestB(String arg0);
    /**
     * Progress is a double while CardFlightAutoConfigHandler.autoConfigProgressUpdate takes an
     * int; casting when forwarding truncates, e.g. 42.7 becomes 42.
     */
    void onAutoConfigProgressUpdate2(double progress);
    void onAutoConfigCompleted(boolean isDefault, String config);
    void onAutoConfigError2(DeviceStatus error);
    /**
     * Carries a BatteryLevel, whereas CardFlightDeviceHandler.readerBatteryLow takes no argument,
     * so forwarding to it drops the level.
     */
    void onBatteryLow2(BatteryLevel batteryState);
    void onDeviceHere2(boolean isHere);
    /**
     * An ErrorCode2 with free text; mapping it to a CardFlightError, such as DEVICE_TIMEOUT with
     * code 204, is left to the implementation.
     */
    void onError2(ErrorCode2 errcode, String msg);
    void onPowerDown();
    void onNoDeviceDetected();
    void onDevicePlugged();
    void onDeviceUnplugged();
    /**
     * No argument, matching CardFlightDeviceHandler.emvCardRemoved.
     */
    void onCardRemoved();
}
