package com.ralnenor.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.ralnenor.interfaces.CardFlightAutoConfigHandler;
import com.ralnenor.interfaces.CardFlightDeviceHandler;
import com.ralnenor.interfaces.CardFlightReaderRequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DisplayEvent;
import unnamed.Logger2;
import unnamed.ProfileResource;
import unnamed.RamblerReader;
import unnamed.WalkerEventCallback;
import unnamed.ReaderHandler;
import unnamed.ReaderInitTask;
import unnamed.ConnectTimeoutTask;
import unnamed.ShuttleReader;
import unnamed.WalkerCheckTask;
import unnamed.AuxiliaryReceiver;
import unnamed.CardReaderController;

/**
 * Main entry point for CardFlight SDK reader interactions.
 *
 * <p>This class manages reader connection, configuration, and transactions for
 * the Shuttle, Rambler and Walker readers. It handles reader detection,
 * initialization, EMV transaction flow, and card swipe operations.</p>
 *
 * <p>Architecture:</p>
 * <ul>
 * <li>Singleton access via {@link #getDefault(Context)}</li>
 * <li>Handler-based callbacks for device events</li>
 * <li>Support for automatic reader type detection</li>
 * </ul>
 *
 * @see CardFlightDeviceHandler
 * @see CardFlightAutoConfigHandler
 */
public final class Reader implements WalkerEventCallback {

    // ================================================================================================================
    // Instance fields
    // ================================================================================================================
    private ShuttleReader shuttleReader;
    private RamblerReader ramblerReader;
    private boolean autoConfiguring;
    private ReaderType readerType;
    private ReaderType preferredReaderType;
    private ReaderType pendingReaderType;
    private Context context;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    private boolean timeoutDisabled;
    private int readerTimeout;
    private int connectAttempts;
    private boolean autoDetectEnabled;
    private AudioManager audioManager;
    private volatile boolean connecting;
    private int swipeTimeoutDuration;
    private HashMap emvData;
    private BroadcastReceiver headsetReceiver;
    private SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ReaderHandler eventHandler = new ReaderHandler(this);

    public static String serialNumber = "N/A";
    private static CardReaderController walkerReader;
    static volatile Reader instance;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @param context the Android context to use for initialization
     * @return the singleton Reader instance
     */
    public static Reader getDefault(Context context) {
        if (instance == null) {
            synchronized (Reader.class) {
                if (instance == null) {
                    // Double-checked locking: `instance` is volatile, so a thread that sees it
                    // non-null also sees a fully built Reader. The context is used only by the
                    // call that creates the instance; later calls ignore their argument.
                    instance = new Reader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Assigns the device handler callback object for receiving reader events
     * such as connection status, card swipes, EMV transactions, and errors.
     *
     * @param handler the callback object for reader events
     * @return this reader, for method chaining
     */
    public Reader setDeviceHandler(CardFlightDeviceHandler handler) {
        this.deviceHandler = handler;
        return this;
    }

    /**
     * Assigns the auto-config handler callback object for receiving
     * reader auto-configuration events.
     *
     * @param handler the callback object for auto-config events
     * @return this reader, for method chaining
     */
    public Reader setAutoConfigHandler(CardFlightAutoConfigHandler handler) {
        this.autoConfigHandler = handler;
        return this;
    }

    /**
     * Stops the shared reader instance and clears it.
     */
    public static void tearDown() {
        if (instance != null) {
            instance.StopReader();
            // StopReader runs before the field is cleared, so the old instance still gets its
            // disconnection callback. The next getDefault then builds a fresh Reader.
            instance = null;
        }
    }

    /**
     * Selects a specific application during EMV transaction.
     *
     * @param index the index of the application to select from the AID list
     */
    public static void selectApplication(int index) {
        // walkerReader is static and set only by tryWalkerReader. It is null until a Walker has
        // been tried, and again after destroyReaders.
        walkerReader.selectApplication(index);
    }

    private CardFlightDeviceHandler deviceHandler = null;

    private CardFlightAutoConfigHandler autoConfigHandler = null;

    /**
     * Queries whether the assigned auto-config handler is set.
     *
     * @return true if auto-config handler is assigned, false otherwise
     */
    public boolean hasAutoConfigHandler() { return this.autoConfigHandler != null; }

    /**
     * Queries whether auto-configuration was started and has a handler to report to.
     */
    public boolean isAutoConfigEnabled() { return this.autoConfiguring && this.autoConfigHandler != null; }

    /**
     * Queries whether a reader type has been set.
     *
     * @return true if reader type is set, false otherwise
     */
    public boolean isReaderSelected() { return this.readerType != ReaderType.AUTO_DETECT; }

    /**
     * All constructors set the same defaults: a 30000 ms connection timeout, AUTO_DETECT for the
     * current, pending and preferred types, and a swipe timeout of -1. They differ only in the
     * handlers, preferred type and timeout flag they add.
     */
    Reader(Context context) {
        this.readerTimeout = 30000;
        this.connectAttempts = 0;
        this.autoDetectEnabled = true;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.autoConfiguring = false;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
        this.readerType = ReaderType.AUTO_DETECT;
        this.timeoutTimer = null;
        this.swipeTimeoutDuration = -1;
        this.emvData = null;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.timeoutDisabled = false;
        this.commonInit(context);
    }

    /**
     * Creates a new Reader instance using the supplied context.
     *
     * @param context the Android context
     * @param handler the callback object for reader events
     */
    public Reader(Context context, CardFlightDeviceHandler handler) {
        this.readerTimeout = 30000;
        this.connectAttempts = 0;
        this.autoDetectEnabled = true;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.autoConfiguring = false;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
        this.readerType = ReaderType.AUTO_DETECT;
        this.timeoutTimer = null;
        this.swipeTimeoutDuration = -1;
        this.emvData = null;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.timeoutDisabled = false;
        this.deviceHandler = handler;
        this.commonInit(context);
    }

    /**
     * Creates a new Reader instance using the supplied context and handlers.
     *
     * @param context the Android context
     * @param deviceHandler the callback object for reader events
     * @param autoConfigHandler the callback object for auto-config events
     */
    public Reader(Context context, CardFlightDeviceHandler deviceHandler, CardFlightAutoConfigHandler autoConfigHandler) {
        this.readerTimeout = 30000;
        this.connectAttempts = 0;
        this.autoDetectEnabled = true;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.autoConfiguring = false;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
        this.readerType = ReaderType.AUTO_DETECT;
        this.timeoutTimer = null;
        this.swipeTimeoutDuration = -1;
        this.emvData = null;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.timeoutDisabled = false;
        this.deviceHandler = deviceHandler;
        this.autoConfigHandler = autoConfigHandler;
        this.commonInit(context);
    }

    /**
     * Creates a new Reader instance using the supplied context and device handler,
     * and attempts to connect a reader of the specified type first.
     *
     * <p>If the specified reader type times out, the other reader types are tried.</p>
     *
     * @param context the Android context
     * @param deviceHandler the callback object for reader events
     * @param readerType the reader type code
     */
    public Reader(Context context, CardFlightDeviceHandler deviceHandler, int readerType) {
        this.readerTimeout = 30000;
        this.connectAttempts = 0;
        this.autoDetectEnabled = true;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.autoConfiguring = false;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
        this.readerType = ReaderType.AUTO_DETECT;
        this.timeoutTimer = null;
        this.swipeTimeoutDuration = -1;
        this.emvData = null;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.timeoutDisabled = false;
        // An unknown reader type code falls back to AUTO_DETECT, which means connect() starts from
        // the last used reader.
        this.preferredReaderType = ReaderType.fromInteger(readerType, ReaderType.AUTO_DETECT);
        this.deviceHandler = deviceHandler;
        this.commonInit(context);
    }

    /**
     * Creates a new Reader instance using the supplied context, device handler, and
     * auto-config handler, and attempts to connect a reader of the specified type first.
     *
     * <p>If the specified reader type times out, the other reader types are tried.</p>
     *
     * @param context the Android context
     * @param deviceHandler the callback object for reader events
     * @param autoConfigHandler the callback object for auto-config events
     * @param readerType the reader type code
     */
    public Reader(Context context, CardFlightDeviceHandler deviceHandler, CardFlightAutoConfigHandler autoConfigHandler, int readerType) {
        this.readerTimeout = 30000;
        this.connectAttempts = 0;
        this.autoDetectEnabled = true;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.autoConfiguring = false;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
        this.readerType = ReaderType.AUTO_DETECT;
        this.timeoutTimer = null;
        this.swipeTimeoutDuration = -1;
        this.emvData = null;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.timeoutDisabled = false;
        this.preferredReaderType = ReaderType.fromInteger(readerType, ReaderType.AUTO_DETECT);
        this.deviceHandler = deviceHandler;
        this.autoConfigHandler = autoConfigHandler;
        this.commonInit(context);
    }

    /**
     * Creates a new Reader instance using the supplied context, device handler, and
     * auto-config handler, and attempts to connect a reader of the specified type,
     * optionally without trying other reader types when it times out.
     *
     * @param context the Android context
     * @param deviceHandler the callback object for reader events
     * @param autoConfigHandler the callback object for auto-config events
     * @param readerType the reader type code
     * @param disableTimeout whether to report a device timeout instead of trying other reader types
     */
    public Reader(Context context, CardFlightDeviceHandler deviceHandler, CardFlightAutoConfigHandler autoConfigHandler, int readerType, boolean disableTimeout) {
        // With this flag set, a device timeout during auto detection reports a timeout (message 8)
        // instead of trying the next reader type.
        this.timeoutDisabled = disableTimeout;
        this.readerTimeout = 30000;
        this.connectAttempts = 0;
        this.autoDetectEnabled = true;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.autoConfiguring = false;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
        this.readerType = ReaderType.AUTO_DETECT;
        this.timeoutTimer = null;
        this.swipeTimeoutDuration = -1;
        this.emvData = null;
        this.preferredReaderType = ReaderType.AUTO_DETECT;
        this.preferredReaderType = ReaderType.fromInteger(readerType, ReaderType.AUTO_DETECT);
        this.deviceHandler = deviceHandler;
        this.autoConfigHandler = autoConfigHandler;
        this.commonInit(context);
    }

    private void commonInit(Context context) {
        Logger2.log("Reader: commonInit");
        // Only the application context is kept, so the long-lived shared instance does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.headsetReceiver = this.createHeadsetReceiver();
        // Mode 0 opens a private preferences file. It stores the last reader type that connected.
        this.preferences = this.context.getSharedPreferences("com.cardflight.sdk", Context.MODE_PRIVATE);
        this.registerHeadsetReceiver();

        // `new Handler()` binds to the calling thread's Looper, so construction must happen on a
        // thread that has one. The init task runs 500 ms later.
        new Handler().postDelayed(new ReaderInitTask(this), 500L);
    }

    private synchronized void connect() {
        Logger2.log("Connecting...");
        // A reader plugs into the headset jack, so no wired headset means no reader. Message 2 is
        // the same event sent when a reader disconnects.
        if (!this.audioManager.isWiredHeadsetOn()) {
            Logger2.log("Reader: connect: Cannot connect - No reader attached.");
            this.eventHandler.sendMessage(this.eventHandler.obtainMessage(2));
        } else if (!this.connecting) {
            // Resetting the attempt count gives canSearchForReader a full cycle through the reader
            // types for this connect.
            this.connectAttempts = 0;
            this.destroyReaders();
            this.connecting = true;
            if (this.preferredReaderType != ReaderType.AUTO_DETECT) {
                this.startReaderType(this.preferredReaderType, this.autoConfiguring);
            } else {
                // The first reader tried is the last one stored. If none is stored, the type is
                // AUTO_DETECT, which starts with Rambler.
                this.startReaderType(this.loadLastUsedReader(), this.autoConfiguring);
            }
        } else {
            Logger2.log("Reader: connect: Cannot connect - Reader is already connecting...");
        }

    }

    /**
     * AUTO_DETECT starts with Rambler. From there onDeviceTimeout rotates through Rambler, Walker
     * and Shuttle.
     */
    private void startReaderType(ReaderType type, boolean autoConfigure) {
        switch (type) {
            case AUTO_DETECT:
                this.tryRamblerReader(autoConfigure);
                break;
            case SHUTTLE_READER:
                this.tryShuttleReader();
                break;
            case RAMBLER_READER:
                this.tryRamblerReader(autoConfigure);
                break;
            case WALKER_READER:
                this.tryWalkerReader(autoConfigure);
                break;
            default:
                break;
        }

    }

    /**
     * Sets the swipe timeout used by the connected reader.
     *
     * @param durationMs swipe timeout passed to the reader
     */
    public void setSwipeTimeoutDuration(int durationMs) {
        Logger2.log("Reader: setSwipeTimeoutDuration");
        // The duration is stored only while a reader object exists. Otherwise it is dropped, and
        // message 2 is sent unless no reader has been selected.
        if (this.ensureReaderReady(true)) {
            this.swipeTimeoutDuration = durationMs;
            this.applyReaderTimeout(this.readerType);
        }
    }

    /**
     * Prepares the connected reader to read a card.
     *
     * <p>The result of the swipe is delivered to the device handler.</p>
     */
    public void beginSwipe() {
        Logger2.log("Reader: beginSwipe");
        if (this.ensureReaderReady(true)) {
            switch (this.readerType) {
                case AUTO_DETECT:
                    Logger2.log("No reader has been set");
                    this.onReaderDisconnected();
                    break;
                case SHUTTLE_READER:
                    Logger2.log("Shuttle is being used");
                    this.shuttleReader.beginSwipe();
                    break;
                case RAMBLER_READER:
                    Logger2.log("Rambler is being used");
                    this.ramblerReader.startSession();
                    break;
                case WALKER_READER:
                    Logger2.log("Walker is being used");
                    walkerReader.ensureReaderReady();
            }
        }

    }

    /**
     * Returns true only when the selected type's reader object exists. For AUTO_DETECT it returns
     * false without sending an error.
     */
    private boolean ensureReaderReady(boolean shouldError) {
        boolean isReady = false;
        switch (this.readerType) {
            case AUTO_DETECT:
                // With no reader selected there is nothing to report, so the error message is
                // suppressed.
                shouldError = false;
                break;
            case SHUTTLE_READER:
                isReady = this.shuttleReader != null;
                break;
            case RAMBLER_READER:
                isReady = this.ramblerReader != null;
                break;
            case WALKER_READER:
                isReady = walkerReader != null;
        }

        if (!isReady && shouldError) {
            this.eventHandler.sendMessage(this.eventHandler.obtainMessage(2));
        }

        return isReady;
    }

    /**
     * Start the auto configuration process.
     */
    public void startAutoConfigProcess() {
        Logger2.log("Reader: startAutoConfigProcess");
        // The flag makes connect() and the fallback chain create readers in auto-configure mode.
        // It stays set until a disconnect clears it.
        this.autoConfiguring = true;
        this.connect();
    }

    /**
     * Request the list of profiles to be used.
     *
     * @param context Application context
     */
    public static void loadReaderProfiles(Context context) {
        new ProfileResource(context).fetchProfiles();
    }

    /**
     * Request information from device.
     *
     * @param requestHandler Callback for capturing response.
     */
    public void getReaderInfo(CardFlightReaderRequestHandler requestHandler) {
        if (this.readerType == ReaderType.WALKER_READER) {
            walkerReader.getDeviceInfo(requestHandler);
        }

    }

    /**
     * Get reader's name.
     */
    public String getReaderName() {
        return this.readerType.toString();
    }

    /**
     * Get reader's public name.
     */
    public String getReaderPublicName() {
        return this.readerType.getPublicName();
    }

    /**
     * Get reader's type code.
     */
    public int getReaderType() {
        return this.readerType.value;
    }

    public void restartReader(ReaderType readerType) {
        Logger2.log("Reader: RestartReader(" + readerType.toString() + ")");
        // Destroying first also resets readerType to AUTO_DETECT, so the next connection event
        // selects the reader again through setReader.
        this.destroyReaders();
        this.startReaderType(readerType, false);
    }

    /**
     * Unregisters the headset receiver, destroys the readers, reports the disconnection
     * to the device handler and clears both handlers.
     */
    public void StopReader() {
        Logger2.log("Reader: stopReader");
        // The receiver is unregistered first so that no headset broadcast starts a new connection
        // while the readers are being destroyed.
        this.unregisterHeadsetReceiver();
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        this.destroyReaders();
        // The handler hears about the disconnection before both handlers are cleared. Reversing
        // these steps would skip the callback.
        if (this.deviceHandler != null) {
            this.deviceHandler.readerIsDisconnected();
        }

        this.deviceHandler = null;
        this.autoConfigHandler = null;
    }

    /**
     * Stops the current swipe on the connected reader.
     */
    public void StopSwipe() {
        Logger2.log("Reader: StopSwipe");
        if (this.ensureReaderReady(true)) {
            switch (this.readerType) {
                case SHUTTLE_READER:
                    this.shuttleReader.stopSwipe();
                    break;
                case RAMBLER_READER:
                    this.ramblerReader.stopSession();
                    break;
                case WALKER_READER:
                    walkerReader.stopSwipe();
            }
        }

    }

    /**
     * Stops the reader and releases its resources.
     */
    public void destroy() {
        Logger2.log("Reader: destroy");
        this.StopReader();
    }

    /**
     * Requests the CA public key list from a Walker reader.
     *
     * @param requestHandler Callback method to return data.
     */
    public void getCapkList(CardFlightReaderRequestHandler requestHandler) {
        Logger2.log("Reader: getCapkList");
        if (this.readerType == ReaderType.WALKER_READER) {
            walkerReader.requestCapkList(requestHandler);
        }

    }

    /**
     * Stops and releases every reader object. It also resets the selected and pending types, so
     * any try* call begins from a clean state; the connecting flag stays while detection runs.
     */
    private void destroyReaders() {
        Logger2.log("Reader: destroyReaders");
        if (this.shuttleReader != null) {
            this.shuttleReader.stopAutoConfig();
            this.shuttleReader = null;
        }

        if (this.ramblerReader != null) {
            this.ramblerReader.disconnectDevice();
            this.ramblerReader = null;
        }

        if (walkerReader != null) {
            walkerReader.destroyReader();
            walkerReader = null;
        }

        // After this, isReaderSelected is false until a reader reports a connection again.
        this.readerType = ReaderType.AUTO_DETECT;
        this.pendingReaderType = ReaderType.AUTO_DETECT;
    }

    // ================================================================================================================
    // Reader driver notifications
    // ================================================================================================================

    public void onReaderConnecting() {
        Logger2.log("Reader: readerConnecting");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(0));
        // Any earlier timer is cancelled so that only one connection timeout is pending.
        // ConnectTimeoutTask runs once, readerTimeout ms (30000 by default) after the reader starts
        // connecting.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

        this.timeoutTimer = new Timer();
        this.timeoutTask = new ConnectTimeoutTask(this);
        this.timeoutTimer.schedule(this.timeoutTask, this.readerTimeout);
    }

    public void onReaderConnected(ReaderType readerType) {
        Logger2.log("Reader: readerConnected(" + readerType.toString() + ")");
        this.connecting = false;
        // Only the first connection after a reset selects the reader type. Later connection
        // reports while a type is already set are ignored.
        if (this.readerType == ReaderType.AUTO_DETECT) {
            this.setReader(readerType);
        }

    }

    public void onReaderDisconnected() {
        Logger2.log("Reader: readerDisconnected");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(2));
        // A disconnect ends both connecting and auto-configuration and cancels the pending
        // connection timeout.
        this.connecting = false;
        this.autoConfiguring = false;
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

    }

    public void onReadyToSwipe() {
        Logger2.log("Reader: readyToSwipe");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(3));
    }

    public void onSwipeCompleted(Card card) {
        Logger2.log("Reader: swipeCompleted");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(4, card));
    }

    public void onSwipeFailed() {
        Logger2.log("Reader: swipeFailed");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(5));
    }

    public void onSwipeTimeout() {
        Logger2.log("Reader: swipeTimeout");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(6));
    }

    public void onDeviceNotSupported() {
        Logger2.log("Reader: deviceNotSupported");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(7));
    }

    /**
     * Timeouts drive reader detection. While the headset is in and attempts remain, an unselected
     * reader moves to the next type: Shuttle to Rambler, Rambler to Walker, Walker to Shuttle.
     */
    public void onDeviceTimeout() {
        Logger2.log("Reader: deviceTimeout");
        if (this.canSearchForReader()) {
            // Once a reader is selected, the inner check repeats the outer one, which just passed.
            // So no timeout message is sent in this branch.
            if (this.isReaderSelected()) {
                if (!this.canSearchForReader()) {
                    this.eventHandler.sendMessage(this.eventHandler.obtainMessage(8));
                }
            } else if (this.timeoutDisabled) {
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(8));
            } else if (this.autoConfiguring) {
                // In auto-config mode the chain keeps auto-configuring. AUTO_DETECT pending here
                // means nothing was being tried, which is reported as device not supported
                // (message 7).
                switch (this.pendingReaderType) {
                    case SHUTTLE_READER:
                        this.tryRamblerReader(true);
                        break;
                    case RAMBLER_READER:
                        this.tryWalkerReader(true);
                        break;
                    case WALKER_READER:
                        this.tryShuttleReader();
                        break;
                    case AUTO_DETECT:
                        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(7));
                        break;
                }
            } else {
                switch (this.pendingReaderType) {
                    case SHUTTLE_READER:
                        this.tryRamblerReader(false);
                        break;
                    case RAMBLER_READER:
                        this.tryWalkerReader(false);
                        break;
                    case WALKER_READER:
                        this.tryShuttleReader();
                        break;
                    case AUTO_DETECT:
                        // When searching is not possible, timeout message 8 is sent, yet a Rambler
                        // attempt still follows.
                        if (!this.canSearchForReader()) {
                            this.eventHandler.sendMessage(this.eventHandler.obtainMessage(8));
                        }
                        this.tryRamblerReader(false);
                        break;
                }
            }
        }

    }

    public void onAutoConfigUpdate(int progress) {
        Logger2.log("Reader: autoConfigUpdate(" + progress + ")");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(9, progress));
    }

    public void onAutoConfigFinished() {
        Logger2.log("Reader: autoConfigFinished");
        this.eventHandler.sendMessage(this.eventHandler.obtainMessage(10));
    }

    public void handleAutoConfigFailure() {
        Logger2.log("Reader: stopReader");
        // An auto-config failure is final once a reader is selected, or when nothing is pending
        // or no attempts remain. Otherwise the pending type is retried with auto-config on, which
        // uses up an attempt.
        if (this.isReaderSelected()) {
            this.eventHandler.sendMessage(this.eventHandler.obtainMessage(11));
        } else if (this.pendingReaderType == ReaderType.AUTO_DETECT || !this.canSearchForReader()) {
            this.eventHandler.sendMessage(this.eventHandler.obtainMessage(11));
        } else {
            this.connectAttempts++;
            this.startReaderType(this.pendingReaderType, true);
        }

    }

    // ================================================================================================================
    // Reader type fallback logic
    // ================================================================================================================

    private boolean canSearchForReader() {
        // No headset means no search. Otherwise searching continues until the attempt count equals
        // the number of ReaderType values, AUTO_DETECT included. Attempts are counted through
        // incrementConnectAttempts.
        if (!this.audioManager.isWiredHeadsetOn()) {
            return false;
        } else {
            ReaderType[] allTypes = ReaderType.values();
            return this.connectAttempts != allTypes.length;
        }
    }

    private void tryWalkerReader(boolean autoConfigure) {
        Logger2.log("Reader: tryWalkerReader(" + autoConfigure + ")");
        // Destroying first also clears pendingReaderType, so it must be set again after this call.
        this.destroyReaders();
        this.pendingReaderType = ReaderType.WALKER_READER;
        walkerReader = new CardReaderController(this.context, autoConfigure, this);
        walkerReader.initializeReader();
        Timer checkWalkerTimer = new Timer();
        // The check runs once, 100 ms later. It receives its own timer so it can cancel it.
        checkWalkerTimer.schedule(new WalkerCheckTask(this, checkWalkerTimer), 100L);
    }

    private void tryRamblerReader(boolean autoConfigure) {
        Logger2.log("Reader: tryRamblerReader");
        this.destroyReaders();
        this.pendingReaderType = ReaderType.RAMBLER_READER;
        this.ramblerReader = new RamblerReader(this.context, this, autoConfigure);
        this.ramblerReader.connectDevice();
        // If Rambler is not active right after connecting, the timeout path runs at once on this
        // thread and moves on to the next type.
        if (this.ramblerReader.isDeviceActive()) {
            Logger2.log("Reader: tryRamblerReader: checking rambler...");
            this.ramblerReader.requestKsn();
        } else {
            Logger2.log("Reader: tryRamblerReader: rambler not connected...");
            this.onDeviceTimeout();
        }

    }

    private void tryShuttleReader() {
        Logger2.log("Reader: tryShuttleReader");
        this.destroyReaders();
        this.pendingReaderType = ReaderType.SHUTTLE_READER;
        this.shuttleReader = new ShuttleReader(this.context, this);
        this.shuttleReader.startAutoConfig();
    }

    private void setReader(ReaderType readerType) {
        Logger2.log("Reader: setReader(" + readerType.toString() + ")");
        // The timeout is applied to the currently selected type, before this method changes
        // readerType.
        this.applyReaderTimeout(readerType);
        switch (readerType) {
            case SHUTTLE_READER:
                Logger2.log("Reader: setReader: shuttle is set...");
                this.readerType = ReaderType.SHUTTLE_READER;
                // Each connected type is stored, so the next connect() without a preferred type
                // starts with it.
                this.saveLastUsedReader(ReaderType.SHUTTLE_READER);
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(1));
                break;
            case RAMBLER_READER:
                Logger2.log("Reader: setReader: rambler is set...");
                this.readerType = ReaderType.RAMBLER_READER;
                this.saveLastUsedReader(ReaderType.RAMBLER_READER);
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(1));
                break;
            case WALKER_READER:
                Logger2.log("Reader: setReader: walker is set...");
                this.readerType = ReaderType.WALKER_READER;
                this.saveLastUsedReader(ReaderType.WALKER_READER);
                this.eventHandler.sendMessage(this.eventHandler.obtainMessage(1));
                break;
            case AUTO_DETECT:
            default:
                Logger2.log("Reader: setReader: no reader set...");
                // Selecting AUTO_DETECT destroys every reader and resets the state.
                this.destroyReaders();
                this.readerType = ReaderType.AUTO_DETECT;
                this.pendingReaderType = ReaderType.AUTO_DETECT;
        }

    }

    // Applies the swipe timeout to the currently selected reader; the argument is only logged
    private void applyReaderTimeout(ReaderType readerType) {
        Logger2.log("Reader: setReaderTimeoutDuration(" + readerType.toString() + ")");
        switch (this.readerType) {
            case SHUTTLE_READER:
                this.shuttleReader.setSwipeTimeout(this.swipeTimeoutDuration);
                break;
            case RAMBLER_READER:
                this.ramblerReader.setSwipeTimeout(this.swipeTimeoutDuration);
                break;
            case WALKER_READER:
                walkerReader.setSwipeTimeout(this.swipeTimeoutDuration);
        }

    }

    private ReaderType loadLastUsedReader() {
        int defaultVal = ReaderType.AUTO_DETECT.value;
        // A missing or unknown stored value gives AUTO_DETECT.
        return ReaderType.fromInteger(this.preferences.getInt("LAST_USED_READER_KEY", defaultVal), ReaderType.AUTO_DETECT);
    }

    private void saveLastUsedReader(ReaderType readerType) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("LAST_USED_READER_KEY", readerType.value);
        // apply() writes asynchronously. A read right after this call in the same process still
        // sees the new value.
        editor.apply();
    }

    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.context.registerReceiver(this.headsetReceiver, filter);
        this.configureAudioVolume();
    }

    private void configureAudioVolume() {
        // The AudioManager is fetched here. connect() and canSearchForReader need it, so
        // registerHeadsetReceiver must run before them.
        this.audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        Logger2.log("Reader: SetAudioToMax: mode = " + this.audioManager.getMode() + ", mute = " + this.audioManager.isMicrophoneMute() + ", music active = " + this.audioManager.isMusicActive());
        // Stream 3 is STREAM_MUSIC and stream 2 is STREAM_RING. Both are raised to their maximum,
        // and flag 0 shows no volume UI.
        int volume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int ringVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        this.audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
    }

    private void unregisterHeadsetReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example on a second StopReader. That exception is ignored.
        try {
            this.context.unregisterReceiver(this.headsetReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ignored) {}

    }

    private BroadcastReceiver createHeadsetReceiver() {
        return new AuxiliaryReceiver(this);
    }

    /**
     * Begins an EMV transaction for the given amount (in cents) on a Walker reader.
     *
     * @see com.ralnenor.interfaces.CardFlightDeviceHandler#emvAmountRequested emvAmountRequested
     */
    public void beginEMVTransaction(double amount, HashMap customData) {
        Logger2.log("Reader: beginEMVTransaction(" + amount + ")");
        // EMV transactions run only on a connected Walker. Any other reader, or none, reports
        // EMV_READER_NOT_CONNECTED to the handler if one is set.
        if (this.readerType == ReaderType.WALKER_READER && walkerReader != null) {
            walkerReader.startEmvTransaction(amount, customData);
        } else if (this.deviceHandler != null) {
            this.deviceHandler.emvErrorResponse(CardFlightError.EMV_READER_NOT_CONNECTED);
        }

    }

    /** Answers emvAmountRequested with the amount, in cents. */
    public void emvTransactionAmount(double amount) {
        Logger2.log("Reader: emvTransactionAmount(" + amount + ")");
        if (this.readerType == ReaderType.WALKER_READER) {
            walkerReader.setTransactionAmount(amount);
        } else if (this.deviceHandler != null) {
            this.deviceHandler.emvErrorResponse(CardFlightError.EMV_READER_NOT_CONNECTED);
        }

    }

    public void emvProcessTransaction(boolean continueTransaction) {
        Logger2.log("Reader: emvProcessTransaction(" + continueTransaction + ")");
        // PROCESSING is sent before the reader type is checked, so a handler may see it followed
        // by an error.
        if (this.deviceHandler != null) {
            this.deviceHandler.emvMessage(CFEMVMessage.PROCESSING);
        }
        if (this.readerType == ReaderType.WALKER_READER) {
            walkerReader.setAutoConfigFlag(continueTransaction);
        } else if (this.deviceHandler != null) {
            this.deviceHandler.emvErrorResponse(CardFlightError.EMV_READER_NOT_CONNECTED);
        }

    }

    // ================================================================================================================
    // WalkerEventCallback implementation (Walker reader notifications)
    // ================================================================================================================

    @Override
    public void onWalkerDisconnected() {
        Logger2.log("Reader: walkerDisconnected");
        this.onReaderDisconnected();
    }

    @Override
    public void onWalkerCard(Card card) {
        Logger2.log("Reader: walkerCard");
        this.onSwipeCompleted(card);
    }

    @Override
    public void onWalkerEmvError(CardFlightError emvError) {
        Logger2.log("Reader: walkerEMVError(" + emvError.toString() + ")");
        // A timeout or busy reader also feeds reader detection. The error still goes to the
        // handler afterwards.
        if (emvError == CardFlightError.DEVICE_TIMEOUT || emvError == CardFlightError.READER_BUSY) {
            this.onDeviceTimeout();
        }

        if (this.deviceHandler != null) {
            this.deviceHandler.emvErrorResponse(emvError);
        }

    }

    @Override
    public void onWalkerEmvRequestAmount() {
        Logger2.log("Reader: walkerEMVRequestAmount");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvAmountRequested();
        }

    }

    @Override
    public void onWalkerEmvRequestSelectAid(ArrayList aid) {
        Logger2.log("Reader: walkerEMVRequestSelectAID");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvRequestApplicationSelection(aid);
        }

    }

    @Override
    public void onWalkerEmvCard(String arqc, String tvr) {
        Logger2.log("Reader: walkerEMVCard");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvCardResponse(arqc, tvr);
        }

    }

    @Override
    public boolean onWalkerAutoConfigPresent() {
        Logger2.log("Reader: walkerAutoConfigPresent");
        // Tells the Walker whether an auto-config handler is set.
        return this.autoConfigHandler != null;
    }

    @Override
    public void onWalkerReadyToSwipe() {
        Logger2.log("Reader: walkerReadyToSwipe");
        this.onReadyToSwipe();
    }

    @Override
    public void onWalkerAutoConfigUpdate(int progress) {
        Logger2.log("Reader: walkerAutoConfigUpdate(" + progress + ")");
        this.onAutoConfigUpdate(progress);
    }

    @Override
    public void onWalkerAutoConfigFinished() {
        Logger2.log("Reader: walkerAutoConfigFinished");
        this.onAutoConfigFinished();
    }

    @Override
    public void onWalkerAutoConfigFailed() {
        Logger2.log("Reader: walkerAutoConfigFailed");
        this.handleAutoConfigFailure();
    }

    @Override
    public void onWalkerSerialNumber(String number) {
        Logger2.log("Reader: walkerSerialNumber(" + number + ")");
        // serialNumber is static and public, shared by all Reader objects. It stays "N/A" until a
        // Walker reports its number.
        serialNumber = number;
    }

    @Override
    public void onWalkerSwipeDetected() {
        Logger2.log("Reader: walkerSwipeDetected");
    }

    @Override
    public void onWalkerSwipeFailed() {
        Logger2.log("Reader: walkerSwipeFailed");
        this.onSwipeFailed();
    }

    @Override
    public void onWalkerSwipeTimeout() {
        Logger2.log("Reader: walkerSwipeTimeout");
        this.onSwipeTimeout();
    }

    @Override
    public void onWalkerBatteryLow() {
        Logger2.log("Reader: walkerBatteryLow");
        if (this.deviceHandler != null) {
            this.deviceHandler.readerBatteryLow();
        }

    }

    @Override
    public void onWalkerConnected() {
        Logger2.log("Reader: walkerConnected");
        this.onReaderConnected(ReaderType.WALKER_READER);
    }

    @Override
    public void onWalkerEmvDisplayMessage(CFEMVMessage message) {
        Logger2.log("Reader: walkerEMVDisplayMessage(" + (message == null ? null : message.getMessage()) + ")");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvMessage(message);
        }

    }

    @Override
    public void onWalkerUpdateReaderState(DisplayEvent event) {
        Logger2.log("Reader: walkerUpdateReaderState(" + event.toString() + ")");
    }

    @Override
    public void onWalkerCapkList(List keyList) {
        Logger2.log("Reader: walkerCAPKList");
    }

    @Override
    public void onWalkerEmvCardRemoved() {
        Logger2.log("Reader: walkerEMVCardRemoved");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvCardRemoved();
        }

    }

    @Override
    public void onWalkerDipDetected() {
        Logger2.log("Reader: walkerDipDetected");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvCardDipped();
        }

    }

    @Override
    public void onWalkerEmvCardRequireDip() {
        Logger2.log("Reader: walkerEMVCardRequireDip");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvMessage(CFEMVMessage.USE_CHIP_READER);
        }

    }

    @Override
    public void onWalkerTransactionResult(CFEMVMessage message, Charge charge, Boolean signatureRequired) {
        Logger2.log("Reader: walkerTransactionResult(" + message.toString() + ")");
        if (this.deviceHandler != null) {
            this.deviceHandler.emvTransactionResult(charge, signatureRequired, message);
        }

    }

    @Override
    public void onWalkerPowerDown(CFEMVTransactionState state) {
        Logger2.log("Reader: walkerOnPowerDown(" + state.toString() + ")");
        // Only a power-down while waiting for a dip restarts the Walker, without auto-configuring.
        // Other states are just logged.
        if (state == CFEMVTransactionState.WAITING_FOR_DIP) {
            Logger2.log("Reader: walkerOnPowerDown: restarting reader");
            this.restartReader(ReaderType.WALKER_READER);
        }

    }

    // ================================================================================================================
    // Accessors for private members used by helper classes
    // ================================================================================================================

    public static void invokeConnect(Reader reader) {
        reader.connect();
    }

    public static boolean isConnecting(Reader reader) {
        return reader.connecting;
    }

    public static CardReaderController getWalkerReader() {
        return walkerReader;
    }

    public static void invokeConfigureAudio(Reader reader) {
        reader.configureAudioVolume();
    }

    public static void invokeDestroyReaders(Reader reader) {
        reader.destroyReaders();
    }

    public static Context getContext(Reader reader) {
        return reader.context;
    }

    public static CardFlightDeviceHandler getDeviceHandler(Reader reader) {
        return reader.deviceHandler;
    }

    /**
     * Returns the value that was set, so the call can be used inside an expression.
     */
    public static boolean setConnecting(Reader reader, boolean value) {
        reader.connecting = value;
        return value;
    }

    public static int incrementConnectAttempts(Reader reader) {
        // Pre-increment returns the new count, the value that canSearchForReader compares against
        // the number of types.
        return ++reader.connectAttempts;
    }

    public static CardFlightAutoConfigHandler getAutoConfigHandler(Reader reader) {
        return reader.autoConfigHandler;
    }

}
