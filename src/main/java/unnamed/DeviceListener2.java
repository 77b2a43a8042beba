/*
 * Callback contract through which the reader reports connection, card, PIN, EMV, print, test and
 * power events to the app. Most callbacks carry enums from this package or raw tables, lists and
 * strings. Small Runnable jobs in this package each hold a session and, when run, invoke one
 * callback on the session's listener.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("unused")
public interface DeviceListener2 {

	void onStarted();
	
	void onStopped();

    void onConnected();

    void onDisconnected();

    void onReady();

    void onWaiting();

    void onFinished();

    void onCancelled();

    void onTimeout();

    /**
     * SwipeMode tells which card entry methods are allowed: swipe, insert, tap, or
     * swipe-or-insert.
     */
    void onSwipeMode(SwipeMode swipeMode);

    void onPrinting();

    void onTesting();

    void onTestDone();
    
    void onCardRemoved();
    
    void onCardInserted();
    
    void onProgress(int bytesRead);
    
    void onEvent(DisplayMessage param);
    
    void onPinStart();
    
    void onData(String cardData);
    
    /**
     * PinInputMode tells whether the PIN is keyed on the phone or on a keypad.
     */
    void onPinMode(PinInputMode Inputvalue);
    
    void onIntBoolean(int logicParam, boolean value);
    
    void onList(List codeList);
    
    void onPinDone();
    
    void onPinCancel();
    
    void onError(String errMsg);
    
    void onTable(Hashtable cardInfo);
    
    void onFlag(boolean logicCode);
		
		void onFlagTable(boolean logicCode, Hashtable table);
    
    void onMessage(String statusCode);
    
    void onState(boolean readstatus);
    
    void onCapk(CapkItem data);
    
    void onListResult(List returnList);
    
    void onStatus(String strStatus);
    
    /**
     * Pairs a CardEvent with a detail table; onCardMessage pairs one with a string instead.
     */
    void onCardEvent(CardEvent paramType, Hashtable paramTable);
    
    void onTableResult(Hashtable jsonError);
    
    void onEnabled(boolean testResult);
    
    void onFlagMessage(boolean testResult, String parameter);
    
    void onStateMessage(boolean testResult, String errMsg);
	
		void onTerminal(String tag);
    
    void onArray(String[] data);
    
    void onVersion(String response);
    
    void onTableC(Hashtable decodeData);
    
    void onArrayResult(String[] tracks);
    
    void onEmvStart();
    
    void onFlagD(boolean status);
    
    void onFlagTableB(boolean decodeData, Hashtable Reserve);
    
    void onTableD(Hashtable decodeData);
    
    void onFlagTableC(boolean Index, Hashtable tableBlock);
    
    void onFlagTableD(boolean decodeData, Hashtable tableBlock);
    
    void onFlagH(boolean Index);
    
    void onFlagTableF(boolean decodeData, Hashtable tableBlock);
	
		void onTableE(Hashtable decodeData);
    
    void onCardMessage(CardEvent cardEvent, String cardParam);
    
    /**
     * Two PIN result forms exist: PinEntryResult2 with a string here, PinResult with a table
     * below.
     */
    void onPinResultMessage(PinEntryResult2 pinEntryResult, String ksn);
    
    void onPinResultTable(PinResult pinEntryResult, Hashtable decodeData);
    
    void onFlagE(boolean Index);
    
    void onFlagTableE(boolean decodeData, Hashtable pinblock);
    
    void onPrintResult(PrintResult printResult);
    
    void onTagMessage(TagResult tagResult, String tagString);
    
    void onOutput(String arqc);
    
    /**
     * EmvResult3 carries the EMV outcome, from approval to specific failure causes.
     */
    void onEmvResult(EmvResult3 emvResult);
    
    void onFlagF(boolean onlineResult);
    
    void onTagResult(TagResult tagResult);
    
    void onTableF(Hashtable pinBlock);
    
    void onNotice(String noticeData);
    
    void onFlagMessageC(boolean emvResult, String authdata);
    
    void onErrorType(DeviceErrorType errorType);
    
    void onAmount(double balance);
    
    void onSuccess();
    
    void onFailure();  

    /**
     * BatteryLevel2 distinguishes low from critically low.
     */
    void onBattery(BatteryLevel2 batteryLevel);

    void onLowPower();
    /**
     * DeviceHereJob calls this with the flag given when that job was built.
     */
    void onFlagG(boolean powerStatus);

    /**
     * BusyJob's run calls this with no arguments.
     */
    void onBusy();

    /**
     * IdleJob's run calls this with no arguments.
     */
    void onIdle();

    /**
     * CommandErrorJob calls this with its stored error type and message.
     */
    void onCommandError(DeviceCommandError errorType, String cmdName);

    /**
     * OnlineProcessRequestJob calls this with its stored string.
     */
    void onInfo(String statusCode);

    /**
     * TestTask's run calls this with no arguments.
     */
    void onPause();

    /**
     * TestWithDataTask's run calls this with no arguments.
     */
    void onResume();

    /**
     * TestFlagTask's run calls this with no arguments.
     */
    void onClose();
}
