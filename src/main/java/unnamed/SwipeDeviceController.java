/*
 * Drives an audio-jack card reader from an Android app and turns its replies into callbacks for
 * the app. Almost all state is held in static fields that each new instance resets and publishes
 * through ReaderGlobals, so the most recently built controller owns the command queue, recorder,
 * response dispatcher and headset receiver. Most request methods first require a mode other than
 * NONE, which only startAudioPlayback or startAudioWithData set here. When controllerActive is
 * true they forward to emvController; otherwise they check liveness, readiness and the busy flag
 * before starting a task on a new thread. Device replies arrive through handleDeviceResponse and
 * sendRequest, and results are posted through the shared Handler so callbacks run on the thread
 * that built the controller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Instances share every static field below, and the constructor overwrites them, so a second
 * controller takes over the queue, recorder, listener and handler of the first.
 */
class SwipeDeviceController {

    static {
		SwipeDeviceController.class.getName();
	}
	
	protected static byte[] protocolTag = new byte[] { 0x43, 0x42, 0x2F, 0x4E, 0x6F, 0x50, 0x61 /* "CB/NoPa" */};

	/**
	 * Callback target given to the constructor; because it is static, the latest instance's
	 * listener replaces any earlier one.
	 */
	protected static AudioReaderListener listener;

	/**
	 * Polled by runAndWait until it is set from another thread; volatile makes that write visible
	 * to the polling loop. It is null again after releaseController or an active closeController.
	 */
	protected static volatile Session emvController;

	/**
	 * The application context rather than the caller's, so receiver registration and the
	 * AudioManager calls are not tied to one activity's lifetime.
	 */
	static Context appContext;

	/**
	 * Bound to the looper of the thread that ran the constructor; every post* method delivers its
	 * task there, in posting order.
	 */
	static Handler handler;

	/**
	 * Last value passed to setHeadsetState; only a change from false to true can trigger
	 * adjustVolume.
	 */
	static boolean headsetPlugged = false;

	/**
	 * Outgoing frame queue; sendCommand, handleDeviceResponse and the audio start and stop methods
	 * all act on this one instance.
	 */
	static CommandQueue commandSender;
	
	static AudioRecorder audioRecorder;
	
	/**
	 * Receives frames from sendRequest; startAutoConfig resets it before calibration starts.
	 */
	static ResponseDispatcher ackHandler;

	/**
	 * Doubles as the liveness marker: it is non-null from construction until closeController, and
	 * checkAlive throws once it is null.
	 */
	private static HeadsetPlugReceiver headsetReceiver;

	/**
	 * Null until storePinKey stores a key or the first -15 status stores three zero bytes.
	 * ensurePinKey succeeds only when it is non-null, and handleDeviceResponse treats non-null as
	 * meaning a -15 was already handled.
	 */
	protected static byte[] pinResponse = null;

	/**
	 * When true, most request methods skip the local checks and forward to emvController;
	 * closeController sets it back to false.
	 */
	protected static boolean controllerActive = false;
	
	/**
	 * While set, postAutoConfigError resumes audio instead of reporting, and stopAudioInput and
	 * closeController leave busy audio unreleased.
	 */
	protected static boolean pendingAudioStop = false;

	/**
	 * When true, stopAudioInput stops the queue and recorder but keeps mode at AUDIO and does not
	 * notify the OTA controller.
	 */
	protected static boolean audioOutputMode = false;

	protected static final byte[] signatureBytes = new byte[] { (byte) 0xe2, (byte) 0x98, (byte) 0xe2, (byte) 0x31 };

	/**
	 * Monitor shared by the wait in ensurePinKey and the notify calls in handleDeviceResponse,
	 * storePinKey and postErrorCode.
	 */
	protected static final Object lock = new Object();
	
	/**
	 * Last auto-configuration progress reported while no EMV controller is active; startAutoConfig
	 * resets it to 0.
	 */
	protected static double amountValue = 0.0;
	
	/**
	 * Music stream volume read at construction, before adjustVolume can change it, and written
	 * back by closeController.
	 */
	private static int savedVolume = 0;
	
	/**
	 * Set by markWaiting; until the next sendCommand clears it, handleDeviceResponse and
	 * sendRequest drop everything they receive.
	 */
	private static boolean cancelled = false;

	/**
	 * Number of applications offered by the last postSelectApplicationRequest, used as the
	 * exclusive upper bound in selectApplication.
	 */
	private static int itemCount = -1;

	/**
	 * Set by beginAmount when the amount is still unknown, so a later successful
	 * setTransactionParams starts the transaction at once.
	 */
	static boolean deferredStart = false;

	/**
	 * Validated decimal strings stored by setTransactionParams or startTransactionFromTable;
	 * buildTransactionData pads them into fixed-width fields.
	 */
	static String amountText = "0", cashbackText = "0", currencyCodeText = "";

	/**
	 * Null means no amount has been accepted yet; beginAmount checks it to choose between starting
	 * now and asking the app for an amount.
	 */
	static TransactionType transactionType = null;

	/**
	 * Bytes from startPinEntry, sent 240 at a time by sendNextDataBlock starting at offset
	 * blockIndex * 240.
	 */
	static byte[] dataBlob;
	
	/**
	 * Block counter shared by dataBlob and secondDataBlob; the two send methods read it but do not
	 * advance it.
	 */
	static int blockIndex = 0;
	
	static byte[] secondDataBlob;

	/**
	 * waitingForCard turns true only on a -16 status, and is cleared by sendCommand and at the
	 * start of every handleDeviceResponse.
	 */
	protected static boolean hasLinkedCommand = false, waitingForCard = false;

	/**
	 * Table last given to loadTagTable, stored even when validation then rejects it; finishTagSend
	 * posts results at once while it is null.
	 */
	protected static Hashtable pendingTable;

	/**
	 * Strings after the first three of a table entry whose first element is "15"; finishTagSend
	 * sends them after the main entries are done.
	 */
	protected static String[] optionalTags;

	/**
	 * Sorted integer keys of the loaded table, index-aligned with tagValues so the reply for
	 * tagIndex is stored under the matching key.
	 */
	private static int[] tagIds;

	/**
	 * One string per table entry, the concatenation of its first three elements, in ascending key
	 * order.
	 */
	static String[] tagValues;

	/**
	 * tagIndex points at the table entry whose reply is awaited; tagStep is compared with
	 * optionalTags.length by finishTagSend to tell when the optional strings are done.
	 */
	static int tagIndex, tagStep;

	/**
	 * Replies collected during a table run, keyed by entry key, and posted whole through
	 * postTagResults.
	 */
	private static Hashtable tagResults;
	
	/**
	 * Chooses which of the two tasks postMaskedPan posts.
	 */
	static boolean useAlternateCallback = false;

	// True while a firmware update runs over the audio link.
	static boolean otaInProgress = false;
	
	/**
	 * NONE until startAudioPlayback or startAudioWithData runs; while NONE, most request methods
	 * post COMM_LINK_UNINITIALIZED instead of acting. Unlike the static fields, it belongs to each
	 * instance.
	 */
	private ConnectionType3 mode = ConnectionType3.NONE;

	/**
	 * Every static field is reset here because the fields outlive instances; without the reset, a
	 * new controller would inherit a half-finished transaction, table run or PIN key from the
	 * previous one.
	 */
	protected SwipeDeviceController(Context ctx, AudioReaderListener sl) {
		appContext = ctx.getApplicationContext();
		listener = sl;
		// Runs before the new queue and recorder exist. Any restart or refresh it triggers
		// therefore reaches the previous instance's objects, or is skipped while they are still
		// null on first construction.
		refreshState(false);
		DebugLog.init();
		HexUtil.activeController = this;
		// new Handler() takes the current thread's Looper and throws if there is none, so the
		// constructor must run on a looper thread, normally the main thread.
		handler = new Handler();
		commandSender = new CommandQueue(this, ctx);
		audioRecorder = new AudioRecorder(this);
		ackHandler = new ResponseDispatcher(this);
		pinResponse = null;
		controllerActive = false;
		pendingAudioStop = false;
		amountValue = 0.0;
		cancelled = false;
		headsetPlugged = false;
		itemCount = -1;
		deferredStart = false;
		amountText = "";
		cashbackText = "";
		currencyCodeText = "";
		transactionType = null;
		dataBlob = null;
		blockIndex = 0;
		hasLinkedCommand = false;
		waitingForCard = false;
		pendingTable = null;
		optionalTags = null;
		tagIds = null;
		tagValues = null;
		tagIndex = 0;
		tagStep = 0;
		tagResults = null;
		useAlternateCallback = false;
		
		// Published so other classes reach the current controller, queue, recorder and context
		// through ReaderGlobals.
		ReaderGlobals.controller = this;
		ReaderGlobals.commands = commandSender;
		ReaderGlobals.recorder = audioRecorder;
		ReaderGlobals.context = ctx;

		// A receiver left by an earlier instance is unregistered first, so only one is registered
		// at a time. unregisterReceiver throws when the receiver is not registered, and that
		// exception is ignored.
		if (headsetReceiver != null) {
			try {
		         appContext.unregisterReceiver(headsetReceiver);
		     } catch (Exception e) {
		     }
		} 
		
		AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// Read before adjustVolume can raise the level, so closeController can restore the level
		// the user had.
		savedVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new HeadsetPlugReceiver(this, this);
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering also hands the current plug
		// state to the receiver. Registering last means that delivery finds every field already
		// set.
		appContext.registerReceiver(headsetReceiver, filter);
	}

	private static void refreshState(boolean withPin) {
		// Takes snapshots of volumeMode and audioOn around applyState. The recorder restarts only
		// if the volume mode changed, and the sender refreshes only if audioOn changed; the null
		// checks let this run before the queue and recorder are built.
		int oldMode = ReaderGlobals.volumeMode;
		boolean oldHeadset = ReaderGlobals.audioOn;
		ReaderGlobals.applyState(withPin);
		if (audioRecorder != null && oldMode != ReaderGlobals.volumeMode)
			audioRecorder.restart();
		if (commandSender != null && oldHeadset != ReaderGlobals.audioOn)
			commandSender.refresh();
	}

	private void checkAlive() {
		if (headsetReceiver == null) {
			// Mode goes back to NONE before the throw, so after closing, later calls that test
			// mode first post COMM_LINK_UNINITIALIZED rather than throwing again.
			mode = ConnectionType3.NONE;
			throw new IllegalStateException("EmvSwipeController has been deleted already");
		}
	}

	final void adjustVolume() {
		AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// One device model is always muted first, whichever branch follows.
		if (Build.MODEL.equalsIgnoreCase("MI 1SC"))
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// With useAltVolume set, raising the volume is left to RaiseVolumeTask after a 300 ms
		// delay instead of being done here.
		if (ReaderGlobals.useAltVolume) {
			handler.postDelayed(new RaiseVolumeTask(this, audio), 300);
		} else {
			// A second model is driven to zero, and if the stream does not take that value,
			// MuteStreamTask retries on the handler.
			if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
					handler.post(new MuteStreamTask(this, audio));
				}
			} else {
				// The target is the maximum minus volumeOffset; for example, a maximum of 15 and
				// an offset of 2 give 13. If the value read back differs, RaiseVolumeTask retries
				// on the handler.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC,
						audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - ReaderGlobals.volumeOffset, 0);
				if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - ReaderGlobals.volumeOffset)
					handler.post(new RaiseVolumeTask(this, audio));
			}
		}
	}

	protected final void runAndWait(Hashtable options) {
		// Clears emvController so the loop waits for a new one, then polls every 10 ms until it is
		// set and status.ready is true, and then waits 500 ms more. StartDeviceTask runs on the
		// handler's thread, so calling this on that thread would loop forever because the task
		// never gets to run. Interrupts are printed and polling continues.
		emvController = null;
		AppInfo status = new AppInfo();
		handler.post(new StartDeviceTask(this, status, options));
		// poll until the controller is created on the handler thread
		while (emvController == null || !status.ready) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected static boolean sendCommand(Frame frame) {
		// A new command resets recorder retries and clears waitingForCard and cancelled, which
		// ends the drop-everything state set by markWaiting. The result is the queue's enqueue
		// result; ensurePinKey treats false as busy.
		audioRecorder.retries = 0;
		waitingForCard = false;
		cancelled = false;
		return commandSender.enqueue(frame);
	}

	protected static void sendByteCommand(byte cmd) {
		// The two byte-command helpers differ only in the second byte given to DeviceResponse: 0
		// here and 0xf2 in sendByteCommandAck.
		commandSender.enqueue(new DeviceResponse(cmd, (byte) 0));
	}

	protected static void sendByteCommandAck(byte cmd) {
		commandSender.enqueue(new DeviceResponse(cmd, (byte) 0xf2));
	}

	protected final void handleDeviceResponse(DeviceResponse rsp) {
		// Statuses are tested in a fixed order. Cancellation drops the reply first; a busy device
		// then accepts only -12, which asks the queue to resend.
		waitingForCard = false;
		if (cancelled) {
			return;
		}
		if (ReaderGlobals.deviceBusy) {
			if (rsp.getStatus() == -12) {
				commandSender.resend();
			}
			return;
		}
		// -16 only sets waitingForCard and -14 only triggers a resend; neither reply is handed to
		// the queue.
		if (rsp.getStatus() == -16) {
			waitingForCard = true;
			return;
		}
		if (rsp.getStatus() == -14) {
			commandSender.resend();
			return;
		}
		// On the first -15, the reply is queued, pinResponse becomes three zero bytes and a thread
		// blocked in ensurePinKey is woken, which then returns true. A later -15 is ignored unless
		// it answers the last command sent; in that case CMD_NOT_AVAILABLE is posted and the reply
		// is still queued at the end.
		if (rsp.getStatus() == -15) {
			if (pinResponse == null) {
				commandSender.enqueue(rsp);
				pinResponse = HexUtil.hexToBytes("000000");
				synchronized (lock) {
					lock.notify();
				}
				return;
			} else if (commandSender.lastCommandId() != rsp.getCommandId()) {
				return;
			} else {
				postErrorCode(ErrorCode2.CMD_NOT_AVAILABLE, "");
			}
		} else if (rsp.getStatus() == -13) {
			// postErrorCode clears the queue and wakes ensurePinKey for TIMEOUT; this reply is
			// then queued after that clear.
			postErrorCode(ErrorCode2.TIMEOUT, "");
		} else if (rsp.getStatus() == -12) {
			return;
		} else if (rsp.getStatus() == -11) {
			postBatteryLow(BatteryLevel.LOW);
			commandSender.enqueue(rsp);
			if (rsp.getCommandId() == 0x7a)
				postWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
			else if (rsp.getCommandId() == 0x7e)
				postBoolean(true);
			else if (rsp.getCommandId() == 0x68)
				sendNextSecondBlock();
			return;
		} else if (rsp.getStatus() == -10) {
			postBatteryLow(BatteryLevel.CRITICALLY_LOW);
		} else if (rsp.getCommandId() == 0x7a)
			postWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
		else if (rsp.getCommandId() == 0x7e)
			postBoolean(true);
		else if (rsp.getCommandId() == 0x68)
			sendNextSecondBlock();
		
		// Reached by every branch that does not return early, so each such reply is handed back to
		// the queue exactly once.
		commandSender.enqueue(rsp);
	}
	
	private void startTransaction() {
		// Starts only if the receiver reports ready and the device is not busy; otherwise it posts
		// no-device or DEVICE_BUSY. Unlike most entry points, it checks neither mode nor
		// controllerActive.
		if (!headsetReceiver.isReady()) {
			postError();
		} else if (ReaderGlobals.deviceBusy) {
			postErrorCode(ErrorCode2.DEVICE_BUSY, "");
		} else {
			(new Thread(new SendTransactionDataTask(this))).start();
		}
	}

	// amount, cashback and currency as BCD followed by the transaction type code
	protected static byte[] buildTransactionData() {

		String amount = SwipeDeviceController.amountText.toString();
		String cashback = SwipeDeviceController.cashbackText.toString();
		String currency = SwipeDeviceController.currencyCodeText.toString();
		TransactionType type = SwipeDeviceController.transactionType;
		
		// Two decimal places are used unless ModeMap lists the currency, whose code the setters
		// have already padded to four digits.
		int decimals = 2;
		
		if (ModeMap.decimals.containsKey(currency)) {
			decimals = ((Integer) ModeMap.decimals.get(currency)).intValue();
		}
		
		int dot = amount.indexOf(".");
		String amountFraction = "";
		if (dot != -1) {
			amountFraction = amount.substring(dot + 1);
			amount = amount.substring(0, dot);
		}
		// The integer part is left-padded to 12 - decimals digits and the fraction right-padded to
		// decimals digits, giving 12 digits. With 2 decimals, "12.5" splits into "12" and "5",
		// which become "0000000012" and "50", and "000000001250" goes to hexToBytes as 6 bytes.
		// Longer parts are not trimmed, so the setters' pattern check keeps the width.
		for (; amount.length() < 12 - decimals; amount = (new StringBuilder("0")).append(amount).toString())
			;
		for (; amountFraction.length() < decimals; amountFraction = (new StringBuilder(String.valueOf(amountFraction))).append("0").toString())
			;
		byte amountBytes[] = HexUtil.hexToBytes((new StringBuilder(String.valueOf(amount))).append(amountFraction).toString());
		// Cashback goes through the same split and padding as the amount.
		dot = cashback.indexOf(".");
		String cashbackFraction = "";
		if (dot != -1) {
			cashbackFraction = cashback.substring(dot + 1);
			cashback = cashback.substring(0, dot);
		}
		for (; cashback.length() < 12 - decimals; cashback = (new StringBuilder("0")).append(cashback).toString())
			;
		for (; cashbackFraction.length() < decimals; cashbackFraction = (new StringBuilder(String.valueOf(cashbackFraction))).append("0").toString())
			;
		byte cashbackBytes[] = HexUtil.hexToBytes((new StringBuilder(String.valueOf(cashback))).append(cashbackFraction).toString());
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The four-digit currency code becomes 2 bytes, so a full record is 6 + 6 + 2 + 1 = 15
		// bytes.
		byte currencyBytes[] = HexUtil.hexToBytes(currency);
		// Every type writes the same layout and differs only in the final type byte.
		if (type == TransactionType.GOODS) {
			output.write(amountBytes, 0, amountBytes.length);
			output.write(cashbackBytes, 0, cashbackBytes.length);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(4);
		} else if (type == TransactionType.SERVICES) {
			output.write(amountBytes, 0, amountBytes.length);
			output.write(cashbackBytes, 0, cashbackBytes.length);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(8);
		} else if (type == TransactionType.CASHBACK) {
			output.write(amountBytes, 0, amountBytes.length);
			output.write(cashbackBytes, 0, cashbackBytes.length);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(2);
		} else if (type == TransactionType.INQUIRY) {
			// INQUIRY sends 12 zero bytes in place of amount and cashback, so its stored amounts
			// have no effect on the record.
			output.write(new byte[6], 0, 6);
			output.write(new byte[6], 0, 6);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(6);
		} else if (type == TransactionType.TRANSFER) {
			output.write(amountBytes, 0, amountBytes.length);
			output.write(cashbackBytes, 0, cashbackBytes.length);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(16);
		} else if (type == TransactionType.PAYMENT) {
			output.write(amountBytes, 0, amountBytes.length);
			output.write(cashbackBytes, 0, cashbackBytes.length);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(18);
		} else if (type == TransactionType.REFUND) {
			output.write(amountBytes, 0, amountBytes.length);
			output.write(cashbackBytes, 0, cashbackBytes.length);
			output.write(currencyBytes, 0, currencyBytes.length);
			output.write(20);
		}
		// A null type matches no branch, and the result is then empty.
		return output.toByteArray();
	}
		
	// data is sent in blocks of at most 240 bytes
	protected final void sendNextDataBlock(Hashtable table) {
		// Block size is 240 or whatever remains. With 500 bytes, blockIndex 0 and 1 give 240, 2
		// gives 20, and 3 gives -220, so the method returns without sending. blockIndex is not
		// advanced here.
		int chunkSize = (blockIndex * 240) + 240 > dataBlob.length ? dataBlob.length - (blockIndex * 240)
				: 240;
		
		if (chunkSize <= 0) {
			return;
		}

		byte[] block = new byte[chunkSize];
		// Copied into its own array so the sending thread holds a fixed block even if dataBlob or
		// blockIndex change.
		System.arraycopy(dataBlob, blockIndex * 240, block, 0, chunkSize);

		(new Thread(new SendParamsTask(this, table, block, chunkSize))).start();
	}

	protected final void sendNextSecondBlock() {
		// Same chunking over secondDataBlob; handleDeviceResponse calls it on replies to command
		// 0x68, so each such reply can pull the next block.
		int chunkSize = (blockIndex * 240) + 240 > secondDataBlob.length ? secondDataBlob.length - (blockIndex * 240)
				: 240;
		
		if (chunkSize <= 0) {
			return;
		}

		byte[] block = new byte[chunkSize];
		System.arraycopy(secondDataBlob, blockIndex * 240, block, 0, chunkSize);

		(new Thread(new SendSecondDataBlockTask(this, block, chunkSize))).start();
	}

	private void sendNextTag() {
		// The readiness and busy checks apply only without an active EMV controller;
		// SendNextTagTask then runs on its own thread.
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			} else if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SendNextTagTask(this))).start();
	}

	private void finishTagSend() {
		// With no table, no optional strings, or tagStep past the last of them, the collected
		// replies are posted at once.
		if (pendingTable == null || optionalTags == null || tagStep >= optionalTags.length) {
			postTagResults(tagResults);
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			} else if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SendOptionalTagTask(this))).start();
	}

	protected final void onTagReply(String s) {
		// Stores the reply under the current entry's key and moves to the next entry. While
		// entries remain, the next one is sent; after the last, a reply ending in "9000" continues
		// with the optional strings and any other ending posts the results. With three entries,
		// the first two replies each send the next entry and only the third reply's ending
		// decides.
		tagResults.put(tagIds[tagIndex], s);
		tagIndex++;
		if (tagIndex < tagValues.length) {
			sendNextTag();
		}
		if (tagIndex >= tagValues.length) {
			tagResults.put(tagIds[tagIndex - 1], s);
			if (!s.endsWith("9000")) {
				postTagResults(tagResults);
			} else
				finishTagSend();
		}
	}
	
	protected final void onReplyFinal(String s) {
		// With optional strings loaded, the reply overwrites the result of the last main entry,
		// which needs tagIndex to be at least 1, and goes through the same "9000" test. Otherwise
		// it is posted as a single exchange result.
		if (optionalTags != null) {
			tagResults.put(tagIds[tagIndex - 1], s);
			if (!s.endsWith("9000")) {
				postTagResults(tagResults);
			} else
				finishTagSend();
		} else {
			postViposExchangeApduResult(s);
		}
	}

	/**
	 * Asks the device for a PIN key and blocks until storePinKey, a first -15 reply, or a
	 * COMM_ERROR or TIMEOUT wakes the lock. It returns true only if pinResponse was set by then. The lock is
	 * held from the send to wait(), so a reply cannot notify before the wait starts.
	 */
	protected final boolean ensurePinKey() {
		if (pinResponse == null) {
			// Three-byte payload: the key index, a zero byte, then -6, sent as command 80.
			byte[] payload = new byte[3];
			payload[0] = ReaderGlobals.keyIndex;
			payload[2] = -6;

			synchronized (lock) {
				boolean success = sendCommand(new Frame((byte) 80, payload));
				if (!success) {
					postErrorCode(ErrorCode2.DEVICE_BUSY, "");
					return false;
				}
				try {
					// No timeout is set, so only a notify on lock or an interrupt, which is
					// swallowed, ends the wait.
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		// A wake-up from postErrorCode leaves pinResponse null, so the result is false.
		if (pinResponse == null)
			return false;

		return true;
	}

	protected final boolean startCardRead() {
		// Only readiness is checked here, not mode, busy state or controllerActive, before
		// CloseSessionTask runs on its own thread; the return value says whether it was started.
		if (!headsetReceiver.isReady()) {
			this.postError();
			return false;
		} else {
			(new Thread(new CloseSessionTask(this))).start();
			return true;
		}
	}

	protected final boolean sendRawBytes(byte data[]) {
		// Same readiness-only check; the bytes go to SendDataTask as given.
		if (!headsetReceiver.isReady()) {
			this.postError();
			return false;
		} else {
			(new Thread((new SendDataTask(this, data)))).start();
			return true;
		}
	}

	protected final void storePinKey(byte[] encPinKey) {
		// The key is stored before the notify so the woken ensurePinKey sees it. If no thread is
		// waiting, the notify is lost, but the stored key makes the next ensurePinKey skip the
		// request.
		pinResponse = encPinKey;
		refreshState(false);
		synchronized (lock) {
			lock.notify();
		}
	}

	protected static void sendRequest(Frame req) {
		// Dropped while markWaiting's cancelled flag is set. A frame with command 0x4e passes only
		// while the queue's last command id is -1. Before dispatch, the queue is cleared unless
		// the frame repeats the dispatcher's last command and carries data: a second frame for the
		// same command with length 12 keeps the queue, and a length-0 one clears it.
		if (cancelled) {
			return;
		}
		if (req.getCommandId() != 0x4e || commandSender.lastCommandId() == -1) {

			if (ackHandler.getLastCommand() != req.getCommandId() || req.getLength() == 0) {
				commandSender.clearQueue();
			}
			ackHandler.dispatch(req);
		}
	}

	protected final void postWaitingForCard(final CardEntryMode cardMode) {
		// Each post* method wraps its arguments in a task for handler, so listener callbacks run
		// later on the constructing thread in the order posted, not inside the caller's call.
		handler.post(new WaitingForCardTask(this, cardMode));
	}

	protected final void postEncryptPinDone() {
		handler.post(new ReturnEncryptPinDoneTask(this));
	}

	protected final void postEncryptDataDone() {
		handler.post(new ReturnEncryptDataDoneTask(this));
	}

	protected final void postDataDone() {
		handler.post(new ReturnDataDoneTask(this));
	}

	protected final void postStatus(final CardReadStatus status) {
		// Same as postStatusWithData with no data table.
		postStatusWithData(status, null);
	}

	protected final void postEncryptPinResult(final Hashtable data) {
		handler.post(new ReturnEncryptPinResultTask(this, data));
	}

	protected final void postEncryptDataResult(final boolean flag, final Hashtable data) {
		handler.post(new ReturnEncryptDataResultTask(this, flag, data));
	}

	protected final void postStatusWithData(final CardReadStatus status, final Hashtable data) {
		handler.post(new ReturnCheckCardResultTask(this, status, data));
	}

	protected final void postBoolean(final boolean flag) {
		handler.post(new ReturnEncryptPinFailedTask(this, flag));
	}

	protected final void postEvent(final ActionResult result) {
		// The plain variant posts an empty text.
		postEventText(result, "");
	}

	protected final void postEventText(final ActionResult result, final String text) {
		handler.post(new ReturnDeprecatedResultTask(this, result, text));
	}

	protected final void postDeviceInfo(final Hashtable data) {
		// While the device is busy, the info is not reported: the queue is cleared and the busy
		// flag is set again.
		if (ReaderGlobals.deviceBusy) {
			commandSender.clearQueue();
			ReaderGlobals.setBusy(true);
		} else
			handler.post(new ReturnDeviceInfoTask(this, data));
		return;
	}

	protected final void postCapkList(final List items) {
		handler.post(new ReturnCapkListTask(this, items));
		return;
	}

	protected final void postCapkItem(final CapkItem item) {
		handler.post(new ReturnCapkDetailTask(this, item));
		return;
	}

	protected final void postCapkLocation(final String text) {
		handler.post(new ReturnCapkLocationTask(this, text));
		return;
	}

	protected final void postPowerOffNfcResult(final boolean flag) {
		handler.post(new ReturnPowerOffNfcResultTask(this, flag));
	}

	protected final void postEmvReportList(final Hashtable data) {
		handler.post(new ReturnEmvReportListTask(this, data));
		return;
	}

	protected final void postEmvReport(String s) {
		handler.post(new ReturnEmvReportTask(this, s));
	}

	protected final void postEmvResult(final EmvResult3 result, final Hashtable data) {
		handler.post(new ReturnTransactionResultTask(this, result, data));
		return;
	}

	protected final void postBatchData(String s) {
		// Logged before posting, so the log line comes before the callback runs.
		DebugLog.log((new StringBuilder("onReturnBatchData: ")).append(s).toString());
		handler.post(new ReturnBatchDataTask(this, s));
	}

	protected final void postTransactionLog(String s) {
		handler.post(new ReturnTransactionLogTask(this, s));
	}

	protected final void postReversalData(String s) {
		DebugLog.log((new StringBuilder("onReturnReversalData: ")).append(s).toString());
		handler.post(new ReturnReversalDataTask(this, s));
	}

	protected final void postPowerOnIccResult(boolean isAutoEmv, String errorMessage, String emvData, int maxPinLength) {
		handler.post(new ReturnPowerOnIccResultTask(this, isAutoEmv, errorMessage, emvData, maxPinLength));
	}

	protected final void postPowerOffIccResult(boolean flag) {
		handler.post(new ReturnPowerOffIccResultTask(this, flag));
	}

	protected final void postApduResult(boolean flag, String s, int i) {
		handler.post(new ReturnApduResultTask(this, flag, s, i));
	}

	protected final void postApduResultWithPkcs7Padding(boolean flag, String text) {
		handler.post(new ReturnApduResultWithPkcs7PaddingTask(this, flag, text));
	}

	protected final void postViposExchangeApduResult(String text) {
		handler.post(new ReturnViposExchangeApduTask(this, text));
	}

	protected final void postTagResults(Hashtable results) {
		handler.post(new ReturnViposBatchExchangeApduTask(this, results));
	}

	protected final void postEmvCardBalance(boolean flag, String text) {
		handler.post(new ReturnEmvCardBalanceTask(this, flag, text));
	}

	protected final void postMaskedPan(boolean flag, String maskedPAN) {
		// useAlternateCallback picks which task delivers the masked PAN; exactly one of the two is
		// posted.
		if (!useAlternateCallback) {
			handler.post(new ReturnEmvCardDataResultTask(this, flag, maskedPAN));
		} else
			handler.post(new NotifyMaskedPanTask(this, flag, maskedPAN));
	}

	protected final void postInfo(String text) {
		handler.post(new StringCallTask(this, text));
	}

	protected final void postEmvLoadLog(String[] values) {
		handler.post(new ReturnEmvLoadLogTask(this, values));
	}

	protected final void postEmvTransactionLog(String[] values) {
		handler.post(new ReturnEmvTransactionLogTask(this, values));
	}

	protected final void postPowerOnNfcResult(boolean flag, String text, int value) {
		handler.post(new ReturnPowerOnNfcResultTask(this, flag, text, value));
	}

	protected final void postUpdateCapkResult(boolean flag) {
		handler.post(new ReturnUpdateCapkResultTask(this, flag));
	}

	protected final void postNfcDataResult(CommandResult result, String text, int value) {
		handler.post(new ReturnNfcDataResultTask(this, result, text, value));
	}

	protected final void postEmpty() {
		handler.post(new NoopTaskC(this));
	}

	protected final void postKsn(Hashtable data) {
		handler.post(new ReturnKsnTask(this, data));
	}

	protected final void postUpdateTerminalSettingResult(final TagResult contactlessStatus) {
		handler.post(new ReturnUpdateTerminalSettingTask(this, contactlessStatus));
	}

	protected final void postReadTerminalSettingResult(final TagResult item, final String s) {
		handler.post(new ReturnReadTerminalSettingTask(this, item, s));
	}

	protected final void postSignal() {
		handler.post(new NoopTaskA(this));
	}
	
	protected final void postCompletion() {
		handler.post(new NoopTaskB(this));
	}
	
	protected final void postSelectApplicationRequest(ArrayList c) {
		// The list size is kept as the valid range for selectApplication.
		itemCount = c.size();
		handler.post(new RequestSelectApplicationTask(this, c));
	}

	protected final void beginAmount() {
		// With a type already set, the transaction starts at once. Otherwise the app is asked for
		// an amount, and without an active controller, deferredStart makes setTransactionParams
		// start the transaction when the amount arrives.
		if (transactionType != null) {
			startTransaction();
			return;
		}
		if (!controllerActive)
			deferredStart = true;
		handler.post(new RequestSetAmountTask(this));
	}

	protected final void postPinEntryRequest() {
		handler.post(new RequestPinTask(this));
		return;
	}

	protected final void postVerifyIdRequest(String s) {
		handler.post(new RequestVerifyIdTask(this, s));
		return;
	}

	protected final void postServerConnectivityCheck() {
		handler.post(new RequestCheckServerConnectivityTask(this));
		return;
	}

	protected final void postOnlineProcessRequest(String s) {
		handler.post(new LogOnlineProcessTask(this, s));
	}

	protected final void postTerminalTimeRequest() {
		handler.post(new RequestTerminalTimeTask(this));
	}

	protected final void postDisplayText(final DisplayMessage message) {
		// ENTER_AMOUNT and ENTER_PIN are dropped without a callback.
		if (message == DisplayMessage.ENTER_AMOUNT || message == DisplayMessage.ENTER_PIN)
			return;
		handler.post(new RequestDisplayTextTask(this, message));
	}

	protected final void postClearDisplay() {
		handler.post(new RequestClearDisplayTask(this));
	}

	protected final void postPrompt(String text) {
		handler.post(new StatusTextTask(this, text));
		return;
	}

	protected final void postLabel(String text) {
		handler.post(new DataReceivedTask(this, text));
	}

	protected final void postFinalConfirmRequest() {
		handler.post(new RequestFinalConfirmTask(this));
	}

	protected final void postAutoConfigProgress(double d) {
		// The progress value is stored only while no EMV controller is active, but it is reported
		// in both cases.
		if (!controllerActive)
			amountValue = d;
		handler.post(new AutoConfigProgressTask(this, d));
	}

	protected final void postAutoConfigCompleted(boolean flag, String text) {
		handler.post(new AutoConfigCompletedTask(this, flag, text));
	}

	protected final void postAutoConfigError(final DeviceStatus error) {
		// A pending audio stop takes the place of this result. Audio is resumed and the error
		// callback is skipped.
		if (pendingAudioStop) {
			pendingAudioStop = false;
			emvController.resumeAudio();
			return;
		}
		SwipeDeviceController.handler.post(new AutoConfigErrorTask(this, error));
		return;
	}

	protected final void postBatteryLow(final BatteryLevel level) {
		handler.post(new BatteryLowTask(this, level));
	}

	protected final void postError() {
		// Posts NoDeviceDetectedTask; used wherever headsetReceiver.isReady() is false.
		handler.post(new NoDeviceDetectedTask(this));
	}

	// The boolean is unused: a plug is reported the same way whichever path found it.
	protected final void postDevicePlugged(boolean detected) {
		handler.post(new DevicePluggedTask(this));
	}

	protected final void postDeviceUnplugged() {
		handler.post(new DeviceUnpluggedTask(this));
	}

	/**
	 * After the EMV controller is released, the audio link is taken back: restartAudio resumes
	 * the sending queue and restartDetection the receiving side.
	 */
	protected final void restartAudio() {
		commandSender.startQueue();
	}

	protected final void restartDetection() {
		// A recorder that fails to start is reported as FAIL_TO_START_AUDIO instead of being
		// thrown to the caller.
		try {
			audioRecorder.start();
		} catch (Exception e) {
			postErrorCode(ErrorCode2.FAIL_TO_START_AUDIO, "");
		}
	}

	protected final void postRequest() {
		handler.post(new NoopTaskA(this));
	}

	protected final void finishOta() {
		// The OTA controller is notified and any throwable is ignored; then the queue is cleared
		// before NoopTaskB is posted.
		try {
			BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
		} catch (Throwable t) {
		}
		commandSender.clearQueue();
		handler.post(new NoopTaskB(this));
	}

	protected final void postDeviceHere(boolean flag) {
		handler.post(new DeviceHereTask(this, flag));
		return;
	}

	/**
	 * A COMM_ERROR or TIMEOUT also clears the queue and wakes any thread blocked in ensurePinKey. The OTA
	 * controller is told about the listed codes, and any failure it throws is ignored.
	 */
	protected final void postErrorCode(ErrorCode2 code, String text) {
		// Waking the lock makes a blocked ensurePinKey return false, because pinResponse is still
		// null at that point.
		if (code == ErrorCode2.COMM_ERROR || code == ErrorCode2.TIMEOUT) {
			commandSender.clearQueue();
			synchronized (lock) {
				lock.notify();
			}
		}
		if (code == ErrorCode2.COMM_ERROR || code == ErrorCode2.CRC_ERROR || code == ErrorCode2.DEVICE_BUSY || code == ErrorCode2.INPUT_INVALID || code == ErrorCode2.UNKNOWN) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
			} catch (Throwable t) {
			}
		}
		if (code == ErrorCode2.CMD_NOT_AVAILABLE) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
			} catch (Throwable t) {
			}
		}
		if (code == ErrorCode2.TIMEOUT) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
			} catch (Throwable t) {
			}
		}
		// Every code ends with the error callback, posted after the side effects above.
		handler.post(new NotifyErrorTask(this, code, text));
	}

	protected final void postPowerDown() {
		// A busy device only has its busy flag cleared; the power-down callback is posted only
		// when the device is not busy.
		if (ReaderGlobals.deviceBusy) {
			ReaderGlobals.setBusy(false);
		} else {
			handler.post(new PowerDownTask(this));
		}
	}

	protected static void releaseResources() {
	}

	protected final void requestStatus() {
		// Standard entry guard used by most request methods. NONE mode posts
		// COMM_LINK_UNINITIALIZED. Without an active EMV controller, checkAlive throws once the
		// controller is closed, an unready receiver posts no-device and a busy device posts
		// DEVICE_BUSY. With an active controller those checks are skipped and the task still runs
		// here.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SendStatusRequestTask(this))).start();
	}

	protected final void readCapkList() {
		// Same guard as requestStatus, then ReadCapkListTask runs on its own thread.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new ReadCapkListTask(this))).start();
	}

	protected final void readCapkDetail(String s) {
		// Same guard; the identifier string is passed to ReadCapkDetailTask unchecked.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new ReadCapkDetailTask(this, s))).start();
	}

	protected final boolean setTransactionParams(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return false;
		}
		// With an active EMV controller, the raw strings go to it in a table with the mapped type,
		// and its result is returned; none of the checks below apply.
		if (controllerActive) {
			Hashtable params = new Hashtable();
			params.put("amount", amount);
			params.put("cashbackAmount", cashbackAmount);
			params.put("currencyCode", currencyCode);
			TransactionType3 type = ModeMap.toCardTransactionType(transactionType);
			if (null == type) {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return false;
			}
			params.put("transactionType", type);
			return emvController.startFromTable(params);
		}
		checkAlive();
		// Null or empty amounts count as "0", and commas become dots, so "12,50" is checked as
		// "12.50".
		String amt = amount == null || amount.equals("") ? "0" : amount;
		String cashback = cashbackAmount == null || cashbackAmount.equals("") ? "0" : cashbackAmount;
		amt = amt.replaceAll(",", ".");
		cashback = cashback.replaceAll(",", ".");
		// The currency code is left-padded to four characters, for example "36" becomes "0036",
		// and must then decode to exactly 2 bytes. The padded form is also the ModeMap key.
		for (; currencyCode.length() < 4; currencyCode = "0" + currencyCode) ;
		try {
			byte cur[] = HexUtil.hexToBytes(currencyCode);
			if (cur.length != 2) {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return false;
			}
		} catch (Exception e) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return false;
		}

		if (null == transactionType) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return false;
		}

		if (!ModeMap.decimals.containsKey(currencyCode)) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return false;
		}

		int dec = ((Integer) ModeMap.decimals.get(currencyCode)).intValue();
		String pattern = "";
		// Allowed digits depend on the currency's decimals. With 2, the integer part takes 1 to 10
		// digits and an optional fraction 1 to 2, so "12.5" passes and "12.345" fails; with 0,
		// only 1 to 12 digits and no point. This keeps buildTransactionData's 12-digit fields from
		// overflowing.
		if (dec > 0) {
			pattern = "\\d{1," + (12 - dec) + "}(\\.\\d{1," + dec + "})?";
		} else {
			pattern = "\\d{1,12}";
		}

		if (!Pattern.matches(pattern, amt)) {
			postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
			return false;
		}
		double amountNumber = Double.parseDouble(amt);
		if (!Pattern.matches(pattern, cashback)) {
			postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
			return false;
		}
		double cashbackNumber = Double.parseDouble(cashback);
		// GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need an amount above 0 and no cashback;
		// CASHBACK needs both above 0; INQUIRY passes with any well-formed amounts.
		if ((transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES || transactionType == TransactionType.TRANSFER || transactionType == TransactionType.PAYMENT || transactionType == TransactionType.REFUND) && (amountNumber <= 0.0
				|| cashbackNumber > 0.0)) {
			if (amountNumber <= 0.0) {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return false;
			}
			if (cashbackNumber > 0.0) {
				postErrorCode(ErrorCode2.CASHBACK_NOT_SUPPORTED, "");
				return false;
			}
		} else if (transactionType == TransactionType.CASHBACK && (amountNumber <= 0.0 || cashbackNumber <= 0.0)) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return false;
		}
		// A zero value is stored as "0", so "0.00" and "0" look the same to later steps.
		amountText = amountNumber == 0.0 ? "0" : amt;
		cashbackText = cashbackNumber == 0.0 ? "0" : cashback;
		currencyCodeText = currencyCode;
		SwipeDeviceController.transactionType = transactionType;
		// Setting the amount also starts the transaction only when beginAmount deferred the start.
		if (deferredStart)
			startTransaction();
		return true;
	}

	protected final void startDefaultCardCheck() {
		// Same guard as requestStatus, then DefaultCardCheckTask with no parameters.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new DefaultCardCheckTask(this))).start();
	}

	protected final void startCardCheck(Hashtable params) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// The entry mode may be a CardEntryMode mapped through ModeMap, or one of the strings
		// "SWIPE", "INSERT", "TAP" and "SWIPE_INSERT". Without the key it is SWIPE_OR_INSERT, and
		// any other value posts INPUT_INVALID.
		SwipeMode checkCardMode = null;
		Object modeValue = null;
		if (params.containsKey("checkCardMode")) {
			modeValue = params.get("checkCardMode");

			if (modeValue instanceof CardEntryMode) {
				checkCardMode = ModeMap.toSwipeMode((CardEntryMode) modeValue);
				if (checkCardMode == null) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
			} else if (modeValue instanceof String) {
				if (modeValue.equals("SWIPE")) {
					checkCardMode = SwipeMode.SWIPE;
				} else if (modeValue.equals("INSERT")) {
					checkCardMode = SwipeMode.INSERT;
				} else if (modeValue.equals("TAP")) {
					checkCardMode = SwipeMode.TAP;
				} else if (modeValue.equals("SWIPE_INSERT")) {
					checkCardMode = SwipeMode.SWIPE_OR_INSERT;
				} else {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
			} else {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return;
			}
		} else {
			checkCardMode = SwipeMode.SWIPE_OR_INSERT;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		String timeout;
		String orderId;
		String randomNumber;
		String encPinKey;
		String encDataKey;
		String encMacKey;
		String amount;
		// A value of another type makes its cast throw, which is reported as INPUT_INVALID.
		try {
			timeout = (String) params.get("checkCardTimeout");
			orderId = (String) params.get("orderID");
			randomNumber = (String) params.get("randomNumber");
			encPinKey = (String) params.get("encPinKey");
			encDataKey = (String) params.get("encDataKey");
			encMacKey = (String) params.get("encMacKey");
			amount = (String) params.get("amount");
		} catch (Exception ex) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
		// a random number is only accepted together with a timeout
		if (randomNumber == null || (timeout != null && randomNumber != null)) {
			int timeoutValue;
			try {
				// parseInt(null) throws as well, so a missing timeout also ends as INPUT_INVALID.
				// "30" passes, while "70000" parses but is outside 0 to 65535 and posts
				// INPUT_OUT_OF_RANGE.
				timeoutValue = Integer.parseInt(timeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return;
			}
			if (timeoutValue < 0 || timeoutValue > 65535) {
				postErrorCode(ErrorCode2.INPUT_OUT_OF_RANGE, "");
			} else {
				(new Thread(new StartCardCheckTask(this, checkCardMode, timeout, orderId, randomNumber, encPinKey, encDataKey, encMacKey, amount, timeoutValue))).start();
			}
		} else {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
		return;
	}

	protected final void cancelCardCheck() {
		// Same guard as requestStatus, then CancelCardCheckTask.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new CancelCardCheckTask(this))).start();
	}

	protected final void startPinEntry(String param) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		// The hex string must be a multiple of 16 characters, that is, whole 8-byte blocks; 32
		// characters give 16 bytes, sent as one block.
		if (param.length() % 16 != 0) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
		dataBlob = HexUtil.hexToBytes(param);
		// blockIndex restarts at 0 and the first block goes out with no table; this method sends
		// only that first block.
		blockIndex = 0;
		sendNextDataBlock(null);
	}

	protected final void startEmv(StartMode3 param) {
		// Same guard as requestStatus, then StartEmvTask with the given mode.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new StartEmvTask(this, param))).start();
	}

	protected final void startTransactionFromTable(Hashtable params) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// All optional strings are read up front; a missing key gives null.
		String terminalTime = (String) params.get("terminalTime");
		String checkCardTimeout = (String) params.get("checkCardTimeout");
		String setAmountTimeout = (String) params.get("setAmountTimeout");
		String selectApplicationTimeout = (String) params.get("selectApplicationTimeout");
		String finalConfirmTimeout = (String) params.get("finalConfirmTimeout");
		String onlineProcessTimeout = (String) params.get("onlineProcessTimeout");
		String pinEntryTimeout = (String) params.get("pinEntryTimeout");
		String orderId = (String) params.get("orderID");
		String randomNumber = (String) params.get("randomNumber");
		try {
			// The amount fields are only checked when all four keys are present, and stored once
			// they pass. Otherwise the values stored earlier are kept.
			if (params.containsKey("amount") && params.containsKey("cashbackAmount") && params.containsKey("currencyCode") && params.containsKey("transactionType")) {
				String amount = (String) params.get("amount");
				String cashbackAmount = (String) params.get("cashbackAmount");
				String currencyCode = (String) params.get("currencyCode");
				TransactionType type = (TransactionType) params.get("transactionType");
				// Same normalisation and rules as setTransactionParams, except that the values are
				// stored as given, so "0.00" stays "0.00" rather than becoming "0".
				String amt = amount == null || amount.equals("") ? "0" : amount;
				String cashback = cashbackAmount == null || cashbackAmount.equals("") ? "0" : cashbackAmount;
				amt = amt.replaceAll(",", ".");
				cashback = cashback.replaceAll(",", ".");
				for (; currencyCode.length() < 4; currencyCode = "0" + currencyCode) ;
				try {
					byte cur[] = HexUtil.hexToBytes(currencyCode);
					if (cur.length != 2) {
						postErrorCode(ErrorCode2.INPUT_INVALID, "");
						return;
					}
				} catch (Exception e) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				if (null == type) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				if (!ModeMap.decimals.containsKey(currencyCode)) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				int dec = ((Integer) ModeMap.decimals.get(currencyCode)).intValue();
				String pattern = "";
				if (dec > 0)
					pattern = "\\d{1," + (12 - dec) + "}(\\.\\d{1," + dec + "})?";
				else
					pattern = "\\d{1,12}";
				if (!Pattern.matches(pattern, amt)) {
					postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
					return;
				}
				double amountNumber = Double.parseDouble(amt);
				if (!Pattern.matches(pattern, cashback)) {
					postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
					return;
				}
				double cashbackNumber = Double.parseDouble(cashback);
				if ((type == TransactionType.GOODS || type == TransactionType.SERVICES || type == TransactionType.TRANSFER || type == TransactionType.PAYMENT || type == TransactionType.REFUND)
						&& (amountNumber <= 0.0 || cashbackNumber > 0.0)) {
					if (amountNumber <= 0.0) {
						postErrorCode(ErrorCode2.INPUT_INVALID, "");
						return;
					}
					if (cashbackNumber > 0.0) {
						postErrorCode(ErrorCode2.CASHBACK_NOT_SUPPORTED, "");
						return;
					}
				} else if (type == TransactionType.CASHBACK && (amountNumber <= 0.0 || cashbackNumber <= 0.0)) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				amountText = amt;
				cashbackText = cashback;
				currencyCodeText = currencyCode;
				transactionType = type;
			}
		} catch (Exception e) {
			// Any exception inside the amount block, such as a transactionType of the wrong type,
			// clears all four stored fields before INPUT_INVALID is posted.
			amountText = "";
			cashbackText = "";
			currencyCodeText = "";
			transactionType = null;
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
		final StartMode3 emvOption;

		// For emvOption, null, "" or "START" give START, "START_WITH_FORCE_ONLINE" gives its mode,
		// and a StartMode3 is used as is; anything else posts INPUT_INVALID.
		if (params.get("emvOption") == null)
			emvOption = StartMode3.START;
		else if (params.get("emvOption") instanceof StartMode3) {
			emvOption = (StartMode3) params.get("emvOption");
		} else if (params.get("emvOption") instanceof String) {
			if (params.get("emvOption").equals("") || params.get("emvOption").equals("START")) {
				emvOption = StartMode3.START;
			} else if (params.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
				emvOption = StartMode3.START_WITH_FORCE_ONLINE;
			} else {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return;
			}
		} else {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
		final CardEntryMode checkCardMode;

		// checkCardMode defaults to INSERT when absent, while an empty string yields null; here
		// the string for the combined mode is "SWIPE_OR_INSERT".
		if (params.get("checkCardMode") == null)
			checkCardMode = CardEntryMode.INSERT;
		else if (params.get("checkCardMode") instanceof CardEntryMode) {
			checkCardMode = (CardEntryMode) params.get("checkCardMode");
		} else if (params.get("checkCardMode") instanceof String) {
			if (params.get("checkCardMode").equals("SWIPE")) {
				checkCardMode = CardEntryMode.SWIPE;
			} else if (params.get("checkCardMode").equals("INSERT")) {
				checkCardMode = CardEntryMode.INSERT;
			} else if (params.get("checkCardMode").equals("TAP")) {
				checkCardMode = CardEntryMode.TAP;
			} else if (params.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
				checkCardMode = CardEntryMode.SWIPE_OR_INSERT;
			} else if (params.get("checkCardMode").equals("")) {
				checkCardMode = null;
			} else {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return;
			}
		} else {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
	
		// Passed to the task without any type or value check.
		final Object enableDisplayText = params.get("enableDisplayText");
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		// The terminal time, when given, must be exactly 12 characters.
		if (terminalTime != null && terminalTime.length() != 12) {
			postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
			return;
		}
		int checkCardTimeoutValue, setAmountTimeoutValue, selectApplicationTimeoutValue, finalConfirmTimeoutValue, onlineProcessTimeoutValue;
		// -1 marks a timeout as not given when none are supplied.
		checkCardTimeoutValue = setAmountTimeoutValue = selectApplicationTimeoutValue = finalConfirmTimeoutValue = onlineProcessTimeoutValue = -1;
		// the timeouts are either all given or none
		if (checkCardTimeout != null || setAmountTimeout != null || selectApplicationTimeout != null || onlineProcessTimeout != null || finalConfirmTimeout != null || pinEntryTimeout != null) {
			// A partial set is INPUT_INVALID. Each timeout must parse as an int, else
			// INPUT_INVALID_FORMAT, and lie within 0 to 65535, else INPUT_OUT_OF_RANGE.
			if (checkCardTimeout == null || setAmountTimeout == null || selectApplicationTimeout == null || onlineProcessTimeout == null || finalConfirmTimeout == null || pinEntryTimeout == null) {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return;
			}

			try {
				checkCardTimeoutValue = Integer.parseInt(checkCardTimeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				setAmountTimeoutValue = Integer.parseInt(setAmountTimeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				selectApplicationTimeoutValue = Integer.parseInt(selectApplicationTimeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				finalConfirmTimeoutValue = Integer.parseInt(finalConfirmTimeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				onlineProcessTimeoutValue = Integer.parseInt(onlineProcessTimeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
			final int pinEntryTimeoutValue;
			try {
				// pinEntryTimeout is parsed only for the range check; the task receives the
				// original string.
				pinEntryTimeoutValue = Integer.parseInt(pinEntryTimeout);
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
			if (checkCardTimeoutValue < 0 || checkCardTimeoutValue > 65535 || setAmountTimeoutValue < 0 || setAmountTimeoutValue > 65535 || selectApplicationTimeoutValue < 0 || selectApplicationTimeoutValue > 65535 || finalConfirmTimeoutValue < 0 || finalConfirmTimeoutValue > 65535 || onlineProcessTimeoutValue < 0 || onlineProcessTimeoutValue > 65535 || pinEntryTimeoutValue < 0 || pinEntryTimeoutValue > 65535) {
				postErrorCode(ErrorCode2.INPUT_OUT_OF_RANGE, "");
				return;
			}
		}
		// each pair of decimal digits of the terminal time becomes one byte
		final byte[] terminalTimeBytes;
		if (terminalTime != null) {
			try {
				// Each pair is read as a decimal number, not as hex, so "59" becomes byte 59
				// (0x3B). "010203040506" gives bytes 1 to 6, and a pair with a non-digit posts
				// INPUT_INVALID_FORMAT.
				terminalTimeBytes = new byte[terminalTime.length() / 2];
				for (int i = 0; i < terminalTime.length() - 1; i += 2) {
					terminalTimeBytes[i / 2] = (byte) Integer.parseInt(terminalTime.substring(i, i + 2));
				}
				
			} catch (Exception e) {
				postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
				return;
			}
		} else
			terminalTimeBytes = null;
		
		(new Thread(new StartTransactionFromTableTask(this, emvOption, checkCardMode, terminalTime, checkCardTimeout, setAmountTimeout, selectApplicationTimeout, finalConfirmTimeout, onlineProcessTimeout, pinEntryTimeout, orderId, randomNumber, enableDisplayText, params, terminalTimeBytes, setAmountTimeoutValue, checkCardTimeoutValue, selectApplicationTimeoutValue, finalConfirmTimeoutValue, onlineProcessTimeoutValue))).start();
		return;
	}

	protected final void selectApplication(int slotIndex) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		// itemCount starts at -1, so every index is refused until postSelectApplicationRequest has run.
		// Out-of-range input reports an error and moves on to the next read.
		if (slotIndex < 0 || slotIndex >= itemCount) {
			postErrorCode(ErrorCode2.INPUT_OUT_OF_RANGE, "");
			// cancelSelectApplication runs its own guard and, when that passes, starts
			// CancelSelectApplicationTask.
			cancelSelectApplication();
			return;
		}
		(new Thread(new SelectApplicationTask(this, slotIndex))).start();
	}

	protected final void cancelSelectApplication() {
		// Same guard as requestStatus, then CancelSelectApplicationTask.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new CancelSelectApplicationTask(this))).start();
	}

	protected final void startRead(boolean optBool) {
		// Same guard as requestStatus; the flag is passed to SetFlagTask.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SetFlagTask(this, optBool))).start();

	}

	protected final void startWaitCard(boolean optBool) {
		// Same guard as requestStatus; the flag goes to SetOptionTask.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SetOptionTask(this, optBool))).start();
	}

	protected final void sendOnlineResult(String param) {
		// Same guard as requestStatus; the result string goes to SendOnlineResultTask unchecked.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SendOnlineResultTask(this, param))).start();
	}

	@Deprecated
	protected final void startDeprecated(Decision param) {
		// Same guard as requestStatus, then SendDecisionTask with the decision.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new SendDecisionTask(this, param))).start();
	}

	protected final void sendTerminalTime(String param) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		// Same 12-character check and decimal pair conversion as the terminal time in
		// startTransactionFromTable, applied after the guard; "010203040506" becomes bytes 1 to 6.
		if (param.length() != 12) {
			postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
			return;
		}
		byte paramBytes[];
		try {
			paramBytes = new byte[param.length() / 2];
			for (int i = 0; i < param.length() - 1; i += 2) {
				paramBytes[i / 2] = (byte) Integer.parseInt(param.substring(i, i + 2));
			}
		} catch (Exception e) {
			postErrorCode(ErrorCode2.INPUT_INVALID_FORMAT, "");
			return;
		}
		(new Thread(new SendTerminalTimeTask(this, param, paramBytes))).start();
	}

	protected final void startSeqRead(boolean param) {
		// Same guard as requestStatus; ToggleTask receives the flag.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new ToggleTask(this, param))).start();
	}

	protected final void loadTagTable(Hashtable t) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// Stored before validation, so a rejected table still replaces the previous one.
		pendingTable = t;
		if (pendingTable == null || pendingTable.size() == 0) {
			postErrorCode(ErrorCode2.INPUT_INVALID, "");
			return;
		}
		ArrayList all = new ArrayList();
		// Keys are sorted so entries are sent and replies matched in ascending key order; they
		// must be Integers, as the cast further down requires.
		Object[] keys = t.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			String[] list = (String[]) t.get(keys[i]);
			// Each value must be a String[] of at least three non-empty strings, and only an entry
			// starting with "15" (in any case) may have more than three. The first string must be
			// 2 characters, the second 14, and the third of even length.
			if (list != null && list.length >= 3) {
				if (!list[0].equalsIgnoreCase("15") && list.length != 3) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				for (int j = 0; j < list.length; j++) {
					String param = list[j];
					if (param == null || param.length() == 0) {
						postErrorCode(ErrorCode2.INPUT_INVALID, "");
						return;
					}
				}
				if (list[0].length() != 2) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				if (list[1].length() != 14) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				if (list[2].length() % 2 != 0) {
					postErrorCode(ErrorCode2.INPUT_INVALID, "");
					return;
				}
				// The extra strings of a "15" entry become optionalTags, each of even length. A
				// later "15" entry replaces an earlier one's, and without any "15" entry
				// optionalTags keeps its previous value.
				if (list[0].equalsIgnoreCase("15")) {
					optionalTags = new String[list.length - 3];
					for (int j = 0; j < optionalTags.length; j++) {
						if (list[j + 3].length() % 2 != 0) {
							postErrorCode(ErrorCode2.INPUT_INVALID, "");
							return;
						}
						optionalTags[j] = list[j + 3];
					}
				}
				// The entry string is the three parts joined: "01", a 14-character middle and
				// "00A4" give 20 characters.
				all.add(new StringBuilder(list[0]).append(list[1]).append(list[2]).toString());
			} else {
				postErrorCode(ErrorCode2.INPUT_INVALID, "");
				return;
			}
		}
		// Indices and results restart for the new run before the first entry is sent.
		tagIndex = 0;
		tagStep = 0;
		tagIds = new int[all.size()];
		for (int i = 0; i < keys.length; i++)
			tagIds[i] = ((Integer) keys[i]).intValue();

		tagValues = new String[all.size()];
		for (int i = 0; i < all.size(); i++)
			tagValues[i] = (String) all.get(i);

		tagResults = new Hashtable();
		sendNextTag();
	}

	protected final void startSwipe() {
		// Same guard as requestStatus, then StartSessionTask.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new StartSessionTask(this))).start();
	}

	protected final void startSwipeAlt() {
		// Same guard as requestStatus, then AbortTask.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controllerActive) {
			checkAlive();
			if (!headsetReceiver.isReady()) {
				postError();
				return;
			}
			if (ReaderGlobals.deviceBusy) {
				postErrorCode(ErrorCode2.DEVICE_BUSY, "");
				return;
			}
		}
		(new Thread(new AbortTask(this))).start();
	}

	protected final boolean isReady() {
		// Reports readiness from emvController when one is active, else from the receiver; in NONE
		// mode it returns false after posting COMM_LINK_UNINITIALIZED.
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return false;
		}
		if (controllerActive)
			return emvController.isReadyState();
		checkAlive();
		return headsetReceiver.isReady();
	}

	protected final void startAutoConfig() {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// Calibration works only over audio; any mode other than AUDIO posts
		// INVALID_FUNCTION_IN_CURRENT_MODE.
		if (mode != ConnectionType3.AUDIO) {
			postErrorCode(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			return;
		}
		amountValue = 0.0;
		// With an active EMV controller, audio is resumed there instead of calibrating here.
		if (controllerActive) {
			emvController.resumeAudio();
			return;
		}
		checkAlive();
		if (!headsetReceiver.isReady()) {
			postError();
			return;
		}
		if (ReaderGlobals.deviceBusy) {
			postErrorCode(ErrorCode2.DEVICE_BUSY, "");
		} else {
			// The dispatcher is reset and the queue stopped and started again, so calibration runs
			// on a freshly started queue.
			ackHandler.reset();
			commandSender.stopQueue();
			commandSender.startQueue();
			(new Thread(new AutoConfigTask(this))).start();
			return;
		}
	}

	protected final void applyAudioSettings(String input) {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// Both branches continue to the busy check below, so with an active controller the text is
		// also applied through ApplyAudioSettingsTask.
		if (controllerActive)
			emvController.startWithText(input);
		else
			checkAlive();
		// No readiness check applies here, only the busy flag.
		if (!ReaderGlobals.deviceBusy)
			(new Thread(new ApplyAudioSettingsTask(this, input))).start();
		else
			postErrorCode(ErrorCode2.DEVICE_BUSY, "");
	}

	protected final void resetAudio() {
		if (mode == ConnectionType3.NONE) {
			postErrorCode(ErrorCode2.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (controllerActive)
			emvController.stopSession();
		else
			checkAlive();
		// lastInfo is cleared before refreshState(true), which restarts the recorder or refreshes
		// the sender only if the new state differs from the old.
		ReaderGlobals.lastInfo = "";
		refreshState(true);
	}

	protected static String getVersion() {
		return "2.11.5";
	}
	
	protected final ConnectionType3 getMode() {
		return mode;
	}

	protected final void resetMode() {
		// Only the field changes; the queue and recorder keep running.
		this.mode = ConnectionType3.NONE;
	}
	
	protected final void stopAudioInput() {
		if (mode == ConnectionType3.AUDIO) {
			// The OTA controller is told unless audioOutputMode is set, and failures are ignored.
			if (!audioOutputMode) {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
				} catch (Throwable t) {
				}
			}
			// With an active EMV controller, audio stops there and mode becomes NONE.
			if (controllerActive) {
				emvController.stopAudioInput();
				mode = ConnectionType3.NONE;
				return;
			}
			checkAlive();
			commandSender.stopQueue();
			audioRecorder.stopRecording();
			// Audio held for a busy device is released unless a stop is pending for
			// postAutoConfigError.
			if (ReaderGlobals.deviceBusy && !pendingAudioStop)
				ReaderGlobals.releaseAudio();
			// With audioOutputMode set, mode stays AUDIO, so a later startAudioPlayback posts
			// INVALID_FUNCTION_IN_CURRENT_MODE until the mode is reset.
			if (!audioOutputMode) {
				mode = ConnectionType3.NONE;
			}
		} else {
			postErrorCode(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	protected final void startAudioPlayback() {
		if (mode == ConnectionType3.NONE) {
			// Valid only from NONE. Mode is set first, then rolled back with the queue stopped if
			// the recorder fails to start, leaving the earlier state plus a FAIL_TO_START_AUDIO
			// error.
			mode = ConnectionType3.AUDIO;
			if (controllerActive) {
				emvController.startAudio();
			} else {
				checkAlive();
				commandSender.startQueue();
				try {
					audioRecorder.start();
				} catch (Exception e) {
					commandSender.stopQueue();
					mode = ConnectionType3.NONE;
					postErrorCode(ErrorCode2.FAIL_TO_START_AUDIO, "");
				}
			}
		} else {
			postErrorCode(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	protected final void startAudioWithData(byte[] data) {
		if (mode == ConnectionType3.NONE) {
			// Same start sequence as startAudioPlayback, but checkAlive runs whatever
			// controllerActive is.
			mode = ConnectionType3.AUDIO;
			checkAlive();
			commandSender.startQueue();
			try {
				audioRecorder.start();
			} catch (Exception e) {
				commandSender.stopQueue();
				mode = ConnectionType3.NONE;
				postErrorCode(ErrorCode2.FAIL_TO_START_AUDIO, "");
			}
			// The key is stored and waiters are woken even when the recorder failed to start just
			// above.
			storePinKey(data);
		} else {
			postErrorCode(ErrorCode2.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	protected final void releaseController() {
		if (emvController != null) {
			// Audio input is stopped or USB released according to the connection type before the
			// session closes; controllerActive is left unchanged.
			if (emvController.getConnectionType() == ConnectionType2.AUDIO) {
				emvController.stopAudioInput();
			} else if (emvController.getConnectionType() == ConnectionType2.USB) {
				emvController.releaseUsb();
			}
			emvController.closeSession();
			emvController = null;
		}
	}
	
	protected final void markWaiting() {
		if (!controllerActive) {
			checkAlive();
		}
		// Sets cancelled so replies and requests are dropped until the next sendCommand, and
		// empties the queue.
		cancelled = true;
		commandSender.clearQueue();
	}

	protected final void setHeadsetState (boolean isClear) {
		if (!controllerActive) {
			checkAlive();
			if (headsetPlugged != isClear) {
				// Volume is adjusted only on a change to true while the receiver has seen a plug
				// broadcast reporting a headset; the new value is stored either way. With an
				// active controller the value is only forwarded.
				if (isClear && (headsetReceiver.plugReceived && headsetReceiver.headsetPlugged)) {
					adjustVolume();
				}
			}
			headsetPlugged = isClear;
		} else {
			emvController.setHeadset(isClear);
		}
	}

	protected final void closeController() {
		// A failure closing the EMV session is rethrown as IllegalStateException before anything
		// else is torn down.
		if (controllerActive) {
			try {
				emvController.closeSession();
				emvController = null;
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			controllerActive = false;
		} else {
			checkAlive();
		}
		// Next the queue and recorder stop, the receiver is unregistered with failures ignored,
		// and the saved volume is restored.
		commandSender.stopQueue();
		audioRecorder.stopRecording();
		try {
			this.appContext.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        } 
		AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		// Nulling the receiver marks the controller closed, so a second closeController, or the
		// next checked call, throws from checkAlive.
		headsetReceiver = null;
		if (ReaderGlobals.deviceBusy && !pendingAudioStop)
			ReaderGlobals.releaseAudio();
	}
	
	protected static Hashtable parseTable(String s) {
		return TlvParser.parseTable(s);
	}

	static void refreshStateFor(SwipeDeviceController controller, boolean value) {
		// Lets other classes in the package run the private refreshState, always with false.
		refreshState(false);
	}

	static void clearTransactionType(TransactionType type) {
		// Clearing the type makes the next beginAmount ask the app for an amount again instead of
		// starting.
		transactionType = null;
	}

	static void clearDeferredStart(boolean value) {
		// Clearing the flag stops the next successful setTransactionParams from starting a
		// transaction by itself.
		deferredStart = false;
	}

	// compares two byte arrays as unsigned values; -1 when the first is null
	static int compareBytes(byte[] first, byte[] second) {
		if (first == null) {
			return -1;
		}
		// Bytes are compared unsigned, so 0x80 ranks above 0x7f, and the first differing byte
		// decides. The loop follows first's length, so second must be at least as long. {0x01,
		// 0x80} against {0x01, 0x7f} gives 1.
		for (int i = 0; i < first.length; i++) {
			if ((first[i] & 0xff) > (second[i] & 0xff)) {
				return 1;
			}
			if ((first[i] & 0xff) < (second[i] & 0xff)) {
				return -1;
			}
		}
		return 0;
	}

	static void discardBytes(byte[] data) {
	}

}
