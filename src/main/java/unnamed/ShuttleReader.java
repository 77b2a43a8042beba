/*
 * Bridges low-level reader events to the Reader object's callbacks and runs reader
 * auto-configuration. startAutoConfig must run before the swipe and loading methods, because it
 * creates the profile database and autoConfigHandler, which stay null until then. At startup it
 * either reconnects with a stored profile through ProfileLoadTask or copies the bundled XML config
 * and loads it through ConfigLoadTask. The flags connected, autoConfigInProgress and
 * autoConfigFailed decide, across the event handlers, whether a problem starts auto-configuration
 * or is reported as an unsupported device.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.ralnenor.models.Card;
import com.ralnenor.models.Reader;
import com.ralnenor.models.ReaderType;
import com.ralnenor.util.CardType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Adapts reader events to the Reader callbacks and drives auto-config.
 */
public final class ShuttleReader implements ReaderListener {

    /**
     * Static, so it is shared by every instance; onCommandResult overwrites it for each
     * well-formed command 7 result, and otherwise it keeps its last value.
     */
    public static String lastCommandResponse = "";
    /**
     * Set only by onConnected and onDisconnected; beginSwipe, setSwipeTimeout and stopSwipe check
     * it before using autoConfigHandler.
     */
    private boolean connected;

    private Context context;

    private Reader reader;

    /**
     * True while progress events arrive. It is cleared on connect, on disconnect, on a found
     * profile, or on a swipe timeout during auto-config.
     */
    private boolean autoConfigInProgress;

    /**
     * Once set by a failed auto-config or a found profile, nothing in this class clears it, so the
     * gated handlers then take their unsupported-device branch.
     */
    private boolean autoConfigFailed;

    public ShuttleReader(Context context, Reader reader) {
        autoConfigHandler = null;

        this.connected = false;
        this.autoConfigInProgress = false;
        this.useCompatMode = false;

        this.autoConfigFailed = false;
        this.context = context;
        this.reader = reader;

    }

    /**
     * When not connected, the disconnect callback fires right away. Otherwise the handler is told
     * to wait for a swipe, which assumes startAutoConfig has created it.
     */
    public void beginSwipe() {

        if (!connected) {
            reader.onReaderDisconnected();
        } else {
            autoConfigHandler.waitForSwipe();
        }
    }

    /**
     * Ignored while disconnected; startAutoConfig sets the default of 20 seconds.
     */
    public void setSwipeTimeout(int seconds) {
        if (connected) {
            autoConfigHandler.setSwipeTimeoutSeconds(seconds);
        }
    }

    /**
     * A profile already held, such as one just set by onProfileFound, is kept; the stored one is
     * read only when none is held. If the handler is null, ProfileLoadTask does nothing.
     */
    public void loadProfileAsync() {
        Logger2.log("Loading profile from database");

        if (profile == null) {
            if (profileDatabase != null) {
                profile = profileDatabase.getProfile();
            }
        }

        Logger2.log("Auto config profile is loading. Profile: " + profile);
        new ProfileLoadTask(this).execute(autoConfigHandler);

    }

    /**
     * The database and handler are prepared before any loading, because both load paths use them.
     * If shuttle support is off, the device is reported unsupported. If config is required and a
     * profile is stored, that profile is loaded. Every other case loads the bundled XML config.
     */
    public void startAutoConfig() {
        setUpProfileDatabase();

        autoConfigHandler = new AutoConfigHandler(this,context);

        autoConfigHandler.setEnabled(true);
        autoConfigHandler.setSwipeTimeoutSeconds(20);
        autoConfigHandler.register();

        ConfigProfile configProfile = new ConfigProfile(context);

        if (configProfile.isShuttleEnabled()) {

            if (configProfile.isShuttleConfigRequired() == true) {

                if (profileDatabase != null && profileDatabase.hasProfile() == true) {
                    // a stored profile exists
                    loadProfileAsync();
                } else {
                    loadConfigFile();
                }

            } else {

                loadConfigFile();
            }

        } else {
            reader.onDeviceNotSupported();
        }


    }


    /**
     * Does nothing if startAutoConfig never ran; the profile database is closed only when a
     * handler exists.
     */
    public void stopAutoConfig() {

        if (autoConfigHandler != null) {
            autoConfigHandler.stop();
            autoConfigHandler.release();

            if (profileDatabase != null) {
                profileDatabase.close();
            }
        }

    }

    /**
     * The path points to the private copy of the raw XML resource, or is null when copying failed,
     * and the handler then receives null. On versions newer than Honeycomb loading runs in a
     * background task; otherwise it runs on the calling thread.
     */
    private void loadConfigFile() {

        String configFile = (fileExists(getXmlFileFromRaw())) ?
                getXmlFileFromRaw() : null;

        Logger2.log("Config exists: " + fileExists(getXmlFileFromRaw()));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            new ConfigLoadTask(this, configFile).execute(autoConfigHandler);
        } else {
            Logger2.log("Loading config in foreground");
            autoConfigHandler.setConfigFile(configFile);
            autoConfigHandler.loadConfig(true);

        }

    }

    @Override
    public void onCardData(byte flagOfCardData, byte[] cardData) {
        Card card = null;

        // Any parse exception leaves card null, so bad swipe data ends up as onSwipeFailed and
        // does not propagate.
        try {
            card = parseCardData(flagOfCardData, cardData);
        } catch (Exception e) {
            Logger2.log("onReceiveMsgCardData crash, cardData: " + cardData.toString() + ", flagOfCardData: " + flagOfCardData);
            e.printStackTrace();
        }
        if (card == null) {
            this.reader.onSwipeFailed();
        } else {
            this.reader.onSwipeCompleted(card);
        }
    }

    /**
     * Auto-config starts only if the reader allows it and no run is underway or has failed;
     * otherwise the device is reported unsupported. The timeout, grant and failure handlers use
     * the same three-part check.
     */
    @Override
    public void onCalibrationNeeded() {
        Logger2.log("onReceiveMsgToCalibrateReader called!");
        if (this.reader.isAutoConfigEnabled() && !this.autoConfigInProgress && !this.autoConfigFailed) {
            startAutoConfigProcess();
        } else {
            this.reader.onDeviceNotSupported();
        }
    }

    /**
     * Written by ProfileLoadTask on a background thread after connectWithProfile returns, and read
     * by onConnected.
     */
    boolean useCompatMode;

    /**
     * apply writes asynchronously, so the stored compatibility value may land after
     * onReaderConnected has already run.
     */
    @Override
    public void onConnected() {
        Logger2.log("onReceiveMsgConnected");

        this.connected = true;
        this.autoConfigInProgress = false;
        this.reader.onReaderConnected(ReaderType.SHUTTLE_READER);
        final SharedPreferences.Editor editor = context
                .getSharedPreferences("com.cardflight.sdk",
                        Context.MODE_PRIVATE).edit();
        if (this.useCompatMode) {
            editor.putInt("shuttle_compatibility", 2);
        } else {
            editor.putInt("shuttle_compatibility", 1);
        }
        editor.apply();
    }

    @Override
    public void onDisconnected() {
        Logger2.log("onReceiveMsgDisconnected");

        this.connected = false;
        this.autoConfigInProgress = false;
        this.reader.onReaderDisconnected();
    }

    /**
     * These are substring matches, tested in this order, and the first match wins: a message
     * holding both Timeout error and swipe card counts as a device timeout. A swipe-card timeout
     * counts as an auto-config failure only while a run is in progress. An unrecognised message is
     * treated like a calibration request.
     */
    @Override
    public void onTimeoutMessage(String message) {
        Logger2.log("onReceiveMsgTimeout : " + message);
        if (message.contains("Timeout error")) {
            this.reader.onDeviceTimeout();
        } else if (message.contains("swipe card")) {
            if (this.autoConfigInProgress && this.reader.isAutoConfigEnabled()) {
                Logger2.log("Reader calls autoConfigFailed();");
                this.autoConfigInProgress = false;
                this.autoConfigFailed = true;
                this.reader.handleAutoConfigFailure();
            } else {
                this.reader.onSwipeTimeout();
            }
        } else if (message.contains("Auto Config")) {
            this.autoConfigFailed = true;
            this.reader.handleAutoConfigFailure();
        } else if (this.reader.isAutoConfigEnabled() && !this.autoConfigInProgress && !this.autoConfigFailed) {
            startAutoConfigProcess();
        } else {
            this.reader.onDeviceNotSupported();
        }
    }

    @Override
    public void onConnecting() {
        Logger2.log("onReceiveMsgToConnect");
    }

    @Override
    public void onReadyToSwipe() {
        Logger2.log("onReceiveMsgToSwipeCard");

        this.reader.onReadyToSwipe();
    }

    /**
     * Types 0, 2 and 4 are granted with no other effect. Types 1 and 3 are refused and either
     * start auto-config or report an unsupported device. Any other type is refused with no further
     * action.
     */
    @Override
    public boolean onUserGrantRequest(int grantType, String message) {
        Logger2.log("getUserGrant(): type: " + grantType + " message: " + message);
        boolean result = false;
        switch (grantType) {
            default:
                result = false;
                break;
            case 1:
                result = false;
                if (this.reader.isAutoConfigEnabled() && !this.autoConfigInProgress && !this.autoConfigFailed) {
                    startAutoConfigProcess();
                } else {
                    this.reader.onDeviceNotSupported();
                }
                break;
            case 2:
                result = true;
                break;
            case 4:
                result = true;
                break;
            case 0:
                result = true;
                break;
            case 3:
                result = false;
                if (this.reader.isAutoConfigEnabled()
                        && !this.autoConfigInProgress
                        && !this.autoConfigFailed) {
                    startAutoConfigProcess();
                } else {
                    this.reader.onDeviceNotSupported();
                }
                break;
        }
        return result;
    }

    /**
     * A stored profile takes priority and is reloaded even when auto-config has failed or is
     * running; without one the usual auto-config check applies.
     */
    @Override
    public void onFailureInfo(int code, String message) {
        Logger2.log("onReceiveMsgFailureInfo: " + message);
        if (profileDatabase != null && profileDatabase.hasProfile()) {
            loadProfileAsync();
        } else if (this.reader.isAutoConfigEnabled() && !this.autoConfigInProgress && !this.autoConfigFailed) {
            startAutoConfigProcess();
        } else {
            this.reader.onDeviceNotSupported();
        }
    }

    /**
     * For command 7 the message must start with bytes 6 and 2 and have 3 in its second-last byte,
     * which takes at least four bytes. The first two and last two bytes are dropped: a 10-byte
     * message gives a 6-byte body from indexes 2 to 7.
     */
    @Override
    public void onCommandResult(int commandId, byte[] message) {
        Logger2.log("onReceiveMsgCommandResult called. commandId: " + commandId);
        if (commandId == 7) {
            if (6 == message[0] && 2 == message[1]
                    && 3 == message[message.length - 2]) {

                byte[] fileInfoResult = new byte[message.length - 4];
                System.arraycopy(message, 2, fileInfoResult, 0, message.length - 4);

                lastCommandResponse = new String(fileInfoResult);

            }
        }
    }

    /**
     * Only bit 2 of the flag is tested, and both of its values decode the bytes the same way, so
     * cardInfo is never null. Text with fewer than three ^-separated fields returns null.
     * Otherwise characters 2 to 5 of field 0 give the card type, and its last four characters give
     * the masked number.
     */
    private Card parseCardData(byte maskedCardDataFlag, byte[] cardData) {
        int flag = maskedCardDataFlag;
        int mask = 0x04; // 0000 0100
        int result = flag & mask;
        String cardInfo = null;

        if (result == 0) {
            cardInfo = new String(cardData);
        }
        if (result == 4) {
            cardInfo = new String(cardData);
        }

        byte[] originalCardData = new byte[cardData.length];
        System.arraycopy(cardData, 0, originalCardData, 0, cardData.length);

        //Splitting it up into '^'-separated fields
        String[] tracks = cardInfo.split("\\^");
        if (tracks.length < 3) return null;

        //Getting Card Info.
        String cardTypeString = tracks[0].substring(2, 6);
        String last_4 = tracks[0].substring(tracks[0].length() - 4, tracks[0].length());
        String card_number = "**** **** ****" + last_4;

        String name = tracks[1];

        //Flipping first/last names
        String[] nameParts = name.split("/");
        // The slash-separated parts are joined in reverse order, each followed by a space, so
        // LAST/FIRST becomes FIRST LAST with a trailing space.
        StringBuilder flippedName = new StringBuilder(nameParts.length);
        for (int index = nameParts.length - 1; index > -1; index--) {
            flippedName.append(nameParts[index]);
            flippedName.append(" ");
        }

        String trackTwoString = tracks[2];
        // The field starts YYMM. For example, "2712..." gives year 27 and month 12. Fewer than 4
        // characters throws, which is caught by onCardData.
        trackTwoString = trackTwoString.substring(0, 4);

        Integer expireMonth = Integer.valueOf(trackTwoString
                .substring(2, 4));
        Integer expireYear = Integer.valueOf(trackTwoString
                .substring(0, 2));
        String CVV = "";

        Card card = new Card(card_number, expireMonth, expireYear, CVV, flippedName.toString(),
                last_4, CardType.fromNumber(cardTypeString), false);
        card.setCardDataFromBytes(originalCardData);
        return card;
    }


    /**
     * Finds the raw resource by name, replaces any earlier private copy in the app's files
     * directory with its bytes, and returns that copy's absolute path. Any exception, including a
     * missing resource, yields null instead of propagating.
     */
    private String getXmlFileFromRaw() {

        Logger2.log("ShuttleReader: getXMLFileFromRaw() called");
        String absFile = null;

        final String XML_FILE_NAME = "cardflight.xml";

        int resId = context.getResources().getIdentifier(
                "raw/" + "cardflight", "raw", context.getPackageName());

        try {
            {
                InputStream in_s = context.getResources()
                        .openRawResource(resId);

                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();

                context.deleteFile(XML_FILE_NAME);

                FileOutputStream out = context.openFileOutput(
                        XML_FILE_NAME, Context.MODE_PRIVATE);
                out.write(b);
                out.close();

                final File dir = context.getFilesDir();
                final String path = dir.getParent() + File.separator
                        + dir.getName();

                absFile = path + File.separator + XML_FILE_NAME;
            }

        } catch (Exception e) {
            absFile = null;
            Logger2.log("GetXML Error :" + e.getLocalizedMessage());
        }

        return absFile;
    }

    /**
     * A null path counts as absent, so a null from getXmlFileFromRaw passes through as null.
     */
    private boolean fileExists(String filePath) {

        if (filePath == null) return false;

        File destFile = new File(filePath);

        if (destFile.exists() == false) return false;

        return true;
    }

    AutoConfigHandler autoConfigHandler = null;

    ReaderConfig profile = null;
    private ProfileDatabase profileDatabase = null;

    /**
     * Only the reader setting and the failure flag are checked here; callers check
     * autoConfigInProgress. The resource is copied again, and null is passed if that fails.
     */
    private void startAutoConfigProcess() {
        if (this.reader.isAutoConfigEnabled() && !this.autoConfigFailed) {
            Logger2.log("Starting AutoConfigProcess");
            String filename = getConfigFilePath();
            filename = fileExists(filename) ? filename : null;
            Logger2.log("AutoConfigProcess filename: " + filename);
            autoConfigHandler.startAutoConfig(filename, true);
        } else {
            Logger2.log("Unable to start AutoConfigProcess -- AutoConfigHanlder not configured");
        }
    }

    @Override
    public void onReady() {
    }

    /**
     * Relies on setUpProfileDatabase having run. The found profile is saved, and autoConfigFailed
     * is set so later events no longer start auto-config. The profile is then loaded before
     * onAutoConfigFinished fires.
     */
    @Override
    public void onProfileFound(ReaderConfig profile) {
        Logger2.log("A profile has been found, trying to connect...");
        this.autoConfigInProgress = false;
        this.profile = profile;

        profileDatabase.setProfile(profile);
        profileDatabase.save();

        this.autoConfigFailed = true;
        loadProfileAsync();
        this.reader.onAutoConfigFinished();
    }

    /**
     * Each progress event marks auto-config as in progress, which stops the gated handlers from
     * starting another run.
     */
    @Override
    public void onAutoConfigProgress(int progress) {
        Logger2.log("onReceiveMsgAutoConfigProgress 1: " + progress);
        this.autoConfigInProgress = true;
        this.reader.onAutoConfigUpdate(progress);
    }

    private void setUpProfileDatabase() {
        Logger2.log("Setting up ProfileDatabase...");
        profileDatabase = new ProfileDatabase(context);

        profileDatabase.initialize();

    }

    private String getConfigFilePath() {
        return getXmlFileFromRaw();
    }

    public void stopSwipe() {
        if (connected) {
            autoConfigHandler.cancelSwipe();
        }
    }

}
