/*
 * Drives a card reader through swipe and chip (EMV) sales. The public methods start, restart and
 * steer a sale on a static DeviceFacade shared by every controller. The overridden
 * AudioReaderListener callbacks take the reader's results and turn them into WalkerEventCallback
 * events for the app. The state of the current EmvTransaction (waiting for dip, waiting for swipe,
 * fallback, approved and others) decides how each card read and each EMV result is handled, and
 * many handlers end with reader.startPinEntry(), the same call that starts a sale. Per-transaction
 * counters track failed dips, repeated results and the chosen application, and
 * waitingForCardRemoval makes reads be ignored until the card is out. initializeReader must run
 * before any method that uses reader without a null check, and the stored auto-config result lives
 * in the app's SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;

import com.ralnenor.interfaces.CardFlightReaderRequestHandler;
import com.ralnenor.models.CFEMVMessage;
import com.ralnenor.models.CFEMVTransactionState;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlight;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;
import com.ralnenor.util.CardType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardReaderController implements AudioReaderListener
{
    /**
     * Prefix for every log line from this class, for example "[CardReaderController] - ", taken
     * from the runtime class name.
     */
    final String logTag = "[" + getClass().getSimpleName() + "] - ";
    private final Context context;
    WalkerEventCallback callback;
    /**
     * Static, so every controller instance shares one reader, and initializeReader or
     * destroyReader in one instance replaces or clears it for all. ensureReaderReady,
     * startEmvTransaction, requestCapkList and other methods dereference it without a null check,
     * so initializeReader must have run first.
     */
    static DeviceFacade reader;
    /**
     * Index of the application chosen during the current transaction, or -1 while none has been
     * chosen. resetCounters sets it back to -1 and onRequestSelectApplication reuses it when it is
     * 0 or more.
     */
    private int applicationIndex;

    /**
     * Holds the track KSN from the most recent onReturnKsn, the same value passed to
     * onWalkerSerialNumber.
     */
    private String ksn = "";
    private String firmwareVersion = null;

    private boolean autoConfigEnabled = false;
    /**
     * Becomes true once initializeReader applies a stored config, or once auto-configuration
     * completes or fails. While it is true, runAutoConfig reports DEVICE_NOT_SUPPORTED instead of
     * calling resetDevice, and onReturnKsn stores a compatibility of 2 instead of 1.
     */
    private boolean autoConfigDone = false;
    private boolean autoConfigPending = true;

    // Set while the card has to be taken out before the next read
    boolean waitingForCardRemoval = false;

    /**
     * cardWaitTimer carries the delayed ReaderStartCallback scheduled by onWaitingForCard2 and is
     * cancelled by every card result. deviceBusyTimer carries the ReaderStopCallback retries
     * scheduled by onError2 on DEVICE_BUSY.
     */
    private final TimeoutTimer cardWaitTimer = new TimeoutTimer();
    private final TimeoutTimer deviceBusyTimer = new TimeoutTimer();

    private CardEntryMode readMode = CardEntryMode.SWIPE_OR_INSERT;

    private final ConfigStore configStore;

    /**
     * The current sale. Its state picks the branches in the card-read and EMV-result handlers.
     * startEmvTransaction replaces it on EMV merchant accounts, and restartEmvTransaction swaps in
     * transaction.copy().
     */
    EmvTransaction transaction;
    private Integer swipeTimeout = null;

    /**
     * Item details given to startEmvTransaction and later handed to processOnline.
     * restartEmvTransaction leaves the map unchanged, and it stays null if startEmvTransaction
     * never ran.
     */
    private HashMap transactionParams = null;
    /**
     * Rises above zero only through requestKsn and the retries in onError2. While it is above
     * zero, a DEVICE_BUSY error is retried rather than reported. onReturnKsn and the last retry
     * set it back to 0.
     */
    private int busyRetryCount = 0;
    /**
     * Count of failed dips. onReturnCheckCardResult2 and onReturnTransactionResult2 both add to
     * it, and the third failure moves the sale to FALLBACK.
     */
    private int notIccCount = 0;
    /**
     * Read only by onPowerDown. It is set true on the ICC read path and set false only right after
     * reader.startTransaction() returns.
     */
    private boolean dipInProgress = false;

    /**
     * Number of EMV results received in the current transaction, of any kind. An approval is
     * passed to the app only once this exceeds 1.
     */
    int transactionResultCount = 0;

    /**
     * Starts with an EmvTransaction that has no amount, so the state checks in the handlers have
     * an object to read before any sale begins. The reader itself is not created here;
     * initializeReader does that.
     */
    public CardReaderController(Context ctx, boolean enableAutoConfig, WalkerEventCallback cb)
    {
        context = ctx;
        transaction = new EmvTransaction(context);
        callback = cb;
        configStore = new ConfigStore(context);
        autoConfigEnabled = enableAutoConfig;
        applicationIndex = -1;
    }

    /**
     * Needs a non-null reader. If the reader is not ready the app is told of a disconnect;
     * otherwise a swipe sale starts on whatever transaction is current.
     */
    public void ensureReaderReady()
    {
        if (!reader.isReady()) {
            callback.onWalkerDisconnected();
        } else {
            startSwipeTransaction();
        }
    }

    /**
     * Does nothing without a reader. The count raised here is what lets a DEVICE_BUSY reply be
     * retried in onError2 rather than reported at once. onReturnKsn sets the count back to 0.
     */
    public void requestKsn()
    {
        if (reader == null) {
            return;
        }

        busyRetryCount++;
        Logger2.info(logTag + "getKsn");
        reader.stopTransaction();
    }

    /**
     * Shared by getDeviceInfo and requestCapkList. Whichever handler was set last receives both
     * the device-info text from onReturnDeviceInfo and each CAPK detail JSON from
     * onReturnCapkDetail.
     */
    private CardFlightReaderRequestHandler requestHandler;
    /**
     * Static together with capkIndex, so all controllers share one position in one list.
     */
    private static List capkList;

    /**
     * Stores the handler before calling reader.stopSwipe. The handler is only used when
     * onReturnCapkDetail runs.
     */
    public void requestCapkList(CardFlightReaderRequestHandler handler)
    {
        Logger2.debug(logTag + "getCAPKList");
        this.requestHandler = handler;
        reader.stopSwipe();
    }

    /**
     * Returns false rather than throwing when initializeReader has not run or destroyReader has
     * cleared the reader.
     */
    public boolean isDeviceReady()
    {
        if (reader == null) {
            return false;
        }

        return reader.isReady();
    }

    public void setSwipeTimeout(Integer timeoutInMilliseconds)
    {
        Logger2.info(logTag + "override swipe timeout: " + timeoutInMilliseconds);
        swipeTimeout = timeoutInMilliseconds;
    }

    /**
     * Starts a sale: by dip on EMV merchant accounts, by swipe otherwise.
     *
     * @param transactionAmount Amount to be transacted, in cents.
     * @param detail            Map of item info.
     */
    public void startEmvTransaction(double transactionAmount, HashMap detail)
    {
        // Counters are reset before the merchant-account check, so both the dip path and the swipe
        // path start with no failed dips, no results counted and no chosen application.
        transactionParams = detail;
        resetCounters();

        // EMV merchant accounts get a new transaction that holds the amount and details and starts
        // in WAITING_FOR_DIP. Other accounts keep the current transaction object and
        // startSwipeTransaction moves it to WAITING_FOR_SWIPE, so the amount passed here is not
        // stored on that path.
        if (CardFlight.getInstance().isEMVMerchantAccount()) {
            transaction = new EmvTransaction(context, transactionAmount, detail);
            transaction.setState(CFEMVTransactionState.WAITING_FOR_DIP);
            reader.startPinEntry();
        } else {
            startSwipeTransaction();
        }
    }

    /**
     * Restarts the EMV transaction with a copy of the current one.
     */
    public void restartEmvTransaction()
    {
        resetCounters();
        if (CardFlight.getInstance().isEMVMerchantAccount()) {
            // The new transaction comes from transaction.copy(), so the caller does not pass the
            // amount again, and transactionParams keeps the map from the last startEmvTransaction.
            transaction = transaction.copy();
            transaction.setState(CFEMVTransactionState.WAITING_FOR_DIP);
            reader.startPinEntry();
        } else {
            startSwipeTransaction();
        }
    }

    // A new transaction starts with no result, failed dip or application choice of an earlier one.
    private void resetCounters()
    {
        transactionResultCount = 0;
        notIccCount = 0;
        applicationIndex = -1;
    }

    /**
     * This method is called when the sale is done via a swipe, not a dip.
     */
    public void startSwipeTransaction()
    {
        // ensureReaderReady and the non-EMV branches of start and restart call this as well. It
        // changes the state of whatever transaction is current, so a sale that was waiting for a
        // dip becomes a swipe sale.
        transaction.setState(CFEMVTransactionState.WAITING_FOR_SWIPE);
        callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
        reader.startPinEntry();
    }

    /**
     * This method is called when the card's chip is dipped into the reader,
     * but the inserting fails.
     */
    public void markFailedCardDip()
    {
        Logger2.info(this.logTag + "failedCardDip");
        // While the flag is set, onReturnCheckCardResult2 ignores reads and onWaitingForCard2
        // schedules a delayed restart. onCardRemoved and a NONE card result clear it again.
        this.waitingForCardRemoval = true;
        reader.startPinEntry();
    }

    /**
     * The flag gives two outcomes. With waitingForCardRemoval set, the removal was expected, so a
     * prompt matching the next read is shown and reading resumes. Without it, the card left during
     * a transaction, so pin entry stops, the sale restarts from a copy and the app gets
     * ICC_CARD_REMOVED. onRequestDisplayText also reaches this method whenever the reader asks for
     * INSERT_CARD.
     */
    public void onCardRemoved()
    {
        Logger2.info(logTag + "cardRemoved(): waitingForCardRemoval = " + waitingForCardRemoval);
        if (waitingForCardRemoval)
        {
            waitingForCardRemoval = false;
            // The prompt follows what the next read expects: the chip reader while waiting for a
            // dip, the magnetic stripe after an error or in fallback. Any other state shows no
            // prompt but still reports the removal.
            if (transaction.getState() == CFEMVTransactionState.WAITING_FOR_DIP) {
                callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_CHIP_READER);
            } else if (transaction.getState() == CFEMVTransactionState.ERRORED_OUT) {
                callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
            } else if (transaction.getState() == CFEMVTransactionState.FALLBACK) {
                callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
            }
            callback.onWalkerEmvCardRemoved();
            // A NullPointerException from a null reader is logged and swallowed, so the app has
            // already heard of the removal even though no new read starts.
            try {
                reader.startPinEntry();
            } catch (NullPointerException e) {
                Logger2.info(logTag + "cardRemoved: Error calling checkCard: " + e.getLocalizedMessage());
            }
        } else {
            // Pin entry stops before the restart, and the ICC_CARD_REMOVED result goes out only
            // after the copied transaction is in place and reading has begun again.
            reader.stopPinEntry();
            restartEmvTransaction();
            callback.onWalkerTransactionResult(CFEMVMessage.ICC_CARD_REMOVED, null, false);
        }
    }

    /**
     * Continues application selection with the given index of the app.
     *
     * @param index index of the selected application.
     */
    public void selectApplication(int index)
    {
        Logger2.info("********** selectApplication (applicationSelection - " + index + ") **********");
        // Stored first, so a later onRequestSelectApplication in the same transaction chooses this
        // index again without asking the app. The index is then passed to reader.setTimeout.
        this.applicationIndex = index;
        reader.setTimeout(index);
    }

    public void initializeReader()
    {
        Logger2.info(logTag + "initializeReader");

        // An existing reader is closed before getInstance, so a second call does not leave the
        // earlier one open.
        if (reader != null) {
            reader.close();
        }

        // Initialize DeviceFacade
        reader = DeviceFacade.getInstance(context, this);
        // destroyReader undoes these two calls in mirror form, with startTest and setSound(false).
        reader.stopTest();
        reader.setSound(true);

        // Configuration
        ConfigProfile configProfile = new ConfigProfile(context);
        if (configProfile.isWalkerEnabled()) {
            if (configProfile.isWalkerConfigRequired()) {
                // The stored config is applied only when the walker is enabled and a config is
                // required. A non-empty string saved by onAutoConfigCompleted goes to
                // reader.setTerminalId and sets autoConfigDone, which stops runAutoConfig from
                // resetting the device later. Any exception here is only logged, and the reader
                // stays set up without a config.
                try {
                    SharedPreferences prefs = context.getSharedPreferences("com.cardflight.sdk", Context.MODE_PRIVATE);
                    String config = prefs.getString("walker_config_settings", "");
                    if (!config.isEmpty()) {
                        reader.setTerminalId(config);
                        autoConfigDone = true;
                        Logger2.info(logTag + "setting config file...");
                    } else {
                        Logger2.info(logTag + "no config settings");
                    }
                } catch (Exception e) {
                    Logger2.info(logTag + "setting config file failed");
                }
            }
        } else {
            // The reader is still created and kept on this path; only the error is reported.
            callback.onWalkerEmvError(CardFlightError.DEVICE_NOT_SUPPORTED);
        }
    }

    /*
     * Shuts down the reader and releases resources.
     */
    public void destroyReader()
    {
        Logger2.info(logTag + "destroy");

        // Nulling the static reference makes isDeviceReady return false and requestKsn do nothing
        // until initializeReader runs again. If one of the reader calls throws a
        // NullPointerException it is logged, and reader keeps its old reference.
        try {
            if (reader != null) {
                reader.startTest();
                reader.setSound(false);
                reader.release();
                reader = null;
            }
        } catch (NullPointerException e) {
            Logger2.info(logTag + "failed to destroy reader!");
            Logger2.info(e.getMessage());
        }
    }

    /**
     * Only the first character is examined. For example, "201" and "620" return true, "101"
     * returns false, and "" returns true. A null code throws a NullPointerException.
     */
    private boolean isValidServiceCode(String serviceCode)
    {
        // A service code starting with 2 or 6 marks a chip card; an empty one passes
        if (serviceCode.length() > 0) {
            String lastDigit = serviceCode.substring(0, 1);
            if (lastDigit.equals("2") || lastDigit.equals("6")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns null instead of a card in three cases: a chip-marked card that should be dipped
     * (after prompting for the chip and restarting the read), no encrypted track 1 or 2, and a
     * last four of "0000". Exceptions from missing or short fields pass up to
     * onReturnCheckCardResult2, which reports them as an invalid swipe.
     */
    private Card parseSwipedCard(Hashtable info)
    {
        Logger2.info(logTag + "swipedCard()");

        if (isValidServiceCode((String) info.get("serviceCode"))) {
            // A chip-marked swipe is sent back to the chip reader only when the sale allows
            // fallback swiping, the amount is not zero and the state is not already FALLBACK. In
            // FALLBACK the same card is accepted by swipe.
            if (transaction.canFallbackSwipe() && transaction.getAmount() != 0 && (transaction.getState() != CFEMVTransactionState.FALLBACK)) {
                Logger2.info(logTag + "onReturnCheckCardResult: swipedCard: case 1");
                callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_CHIP_READER);
                reader.startPinEntry();
                return null;
            }
        }

        Logger2.info(logTag + "swipedCard: case 2");

        try {
            Card card;
            String encTracks;

            String ksn;
            String pan;

            String expiryDate;
            String encTrack1;
            String encTrack2;
            String encTrack3;
            String cardHolder;

            // The masked PAN is preferred, and an empty one falls back to the "PAN" key. Only its
            // first four and last four characters are kept on the card.
            pan = (String) info.get("maskedPAN");
            if (pan.isEmpty()) {
                pan = (String) info.get("PAN");
            }
            expiryDate = (String) info.get("expiryDate");
            encTracks = (String) info.get("encTracks");
            encTrack1 = (String) info.get("encTrack1");
            encTrack2 = (String) info.get("encTrack2");
            encTrack3 = (String) info.get("encTrack3");
            cardHolder = (String) info.get("cardHolderName");

            // Both key spellings are tried, and surrounding whitespace is trimmed when a name is
            // found.
            if (cardHolder == null) {
                cardHolder = (String) info.get("cardholderName");
            }
            if (cardHolder != null) {
                cardHolder = cardHolder.trim();
            }

            ksn = (String) info.get("ksn");

            // No card is built unless at least one encrypted track is present. A missing track
            // goes to buildTrackData as an empty one.
            if ((encTrack1 == null || encTrack1.isEmpty()) && (encTrack2 == null || encTrack2.isEmpty())) {
                return null;
            }

            boolean fallback = false;
            if (transaction.getState() == CFEMVTransactionState.FALLBACK) {
                fallback = true;
            }

            // For a PAN of "4000123456781234", cardType is "4000", lastFourDigits is "1234" and
            // panDisplay is "**** **** ****1234". A PAN shorter than four characters throws here.
            final String cardType = pan.substring(0, 4);
            final String lastFourDigits = pan.substring(pan.length() - 4, pan.length());
            final String panDisplay = "**** **** ****" + lastFourDigits;

            if (lastFourDigits.equalsIgnoreCase("0000")) {
                return null;
            }

            // expiryDate is read as YYMM, so "2712" gives year 27 and month 12. A string shorter
            // than four characters throws.
            final Integer expirationMonth = Integer.valueOf(expiryDate.substring(2, 4));
            final Integer expirationYear = Integer.valueOf(expiryDate.substring(0, 2));

            card = new Card(panDisplay,
                    expirationMonth,
                    expirationYear,
                    "",
                    cardHolder,
                    lastFourDigits,
                    CardType.fromNumber(cardType),
                    fallback);

            // A null track is passed as "", which buildTrackData encodes with a length of "000".
            encTracks = buildTrackData(ksn, encTrack1 == null ? "" : encTrack1, encTrack2 == null ? "" : encTrack2);

            card.setCardData(encTracks);

            return card;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Layout: "52", the KSN length as two hex digits, the KSN, track 1's length as three hex
     * digits, track 1, then track 2's length as three hex digits and track 2. Lengths count string
     * characters and use lowercase hex. For a 20-character KSN, a 160-character track 1 and a
     * 5-character track 2 the result is "52" "14" KSN "0a0" track1 "005" track2. A null ksn
     * throws.
     */
    private String buildTrackData(String ksn, String encTrack1, String encTrack2)
    {
        StringBuilder str = new StringBuilder();

        str.append("52");

        String ksnLen = Integer.toHexString(ksn.length());

        // One hex digit is padded to two. A length of 256 or more yields three digits and is left
        // as it is.
        if (ksnLen.length() == 1) {
            ksnLen = "0" + ksnLen;
        }

        str.append(ksnLen);
        str.append(ksn);

        String track1Len = Integer.toHexString(encTrack1.length());

        // Two padding steps bring the length to three digits: 5 becomes "5", then "05", then
        // "005", and 160 becomes "a0", then "0a0".
        if (track1Len.length() == 1) {
            track1Len = "0" + track1Len;
        }

        if (track1Len.length() == 2) {
            track1Len = "0" + track1Len;
        }

        str.append(track1Len);
        str.append(encTrack1);

        String track2Len = Integer.toHexString(encTrack2.length());

        // Same two-step padding as track 1, so every track 2 length of 0 to 4095 takes exactly
        // three hex digits.
        if (track2Len.length() == 1) {
            track2Len = "0" + track2Len;
        }

        if (track2Len.length() == 2) {
            track2Len = "0" + track2Len;
        }

        str.append(track2Len);
        str.append(encTrack2);

        return str.toString();
    }

    /**
     * onError2 calls this on TIMEOUT when auto-config is enabled. The device is reset only when
     * the app reports auto-config as present, autoConfigDone is false and autoConfigPending is
     * true. When the app reports it absent, the method only logs.
     */
    public void runAutoConfig()
    {
        Logger2.info(logTag + "runAutoConfig");
        if (callback.onWalkerAutoConfigPresent()) {
            if (!autoConfigDone && autoConfigPending) {
                Logger2.info(logTag + "runAutoConfig: Starting AutoConfig process");
                reader.resetDevice();
            } else {
                Logger2.info(logTag + "runAutoConfig: AutoConfig has already run");
                callback.onWalkerEmvError(CardFlightError.DEVICE_NOT_SUPPORTED);
            }
        } else {
            Logger2.info(logTag + "runAutoConfig: AutoConfig cannot run");
        }
    }

    /*
     * Looks up a string resource by name; empty if there is none.
     */
    private String getLocalizedString(String str)
    {
        // A missing resource makes getString throw NotFoundException, which yields ""; other
        // exceptions propagate to the caller.
        String str2display = "";

        try {
            int resourceId = KeyboardUtils.getResourceId(context, "string", str);
            str2display = context.getString(resourceId);
        } catch (NotFoundException nfe) {
            str2display = "";
        }

        return str2display;
    }

    /**
     * Stops swiping.
     */
    public void stopSwipe()
    {
        // Releases the reader but keeps the static reference, unlike destroyReader, so
        // isDeviceReady still consults it. Any exception from release is ignored.
        Logger2.info(this.logTag + "StopSwipe");

        if (reader != null) {
            try {
                reader.release();
            } catch (Exception ex) {
                // Swallow
            }
        }
    }

    /**
     * @param transactionAmount Amount the reader asked for, in cents like startEmvTransaction's.
     */
    public void setTransactionAmount(double transactionAmount)
    {
        // The amount is stored on the transaction in cents and sent to the reader in whole units
        // as String.valueOf(amount / 100.0), so 1250 becomes "12.5". beginEmvTransaction later
        // sends the same stored amount again.
        Logger2.info(this.logTag + "transactionAmount(" + transactionAmount + ")");
        transaction.setAmount(transactionAmount);
        reader.verifyPin(String.valueOf(transactionAmount / 100.0), "0.00", "840", TransactionType.GOODS);
    }

    /**
     * Runs from onReturnEmvCardNumber. A positive amount is sent with verifyPin first; a zero or
     * negative amount skips that and goes straight to setListener(START). With no transaction, the
     * app is told of a disconnect and the reader is destroyed.
     */
    private void beginEmvTransaction()
    {
        if (transaction != null) {
            if (transaction.getAmount() > 0) {
                Logger2.info(this.logTag + "startEMVTransaction");
                reader.verifyPin(String.valueOf(transaction.getAmount() / 100.0), "0.00", "840", TransactionType.GOODS);
            }
            reader.setListener(StartMode3.START);
        } else {
            Logger2.info(this.logTag + "startEMVTransaction - transaction lost...resetting reader");
            callback.onWalkerDisconnected();
            destroyReader();
        }
    }

    /**
     * errorType is only logged; the app always receives SWIPE_INVALID.
     */
    private void reportSwipeError(String errorType)
    {
        Logger2.info(this.logTag + "swipeFailedWithError(" + errorType + ")");
        callback.onWalkerEmvError(CardFlightError.SWIPE_INVALID);
    }

    /**
     * Uses the same handler field as requestCapkList, and onReturnDeviceInfo delivers the answer
     * to it.
     */
    public void getDeviceInfo(CardFlightReaderRequestHandler handler)
    {
        Logger2.debug(logTag + "getDeviceInfo");
        this.requestHandler = handler;
        reader.startSwipe();
    }

    /**
     * When the controller is waiting for card removal, a ReaderStartCallback is scheduled on
     * cardWaitTimer with the value 2. The next card result cancels it. Ready-to-swipe is reported
     * in both cases.
     */
    @Override
    public void onWaitingForCard2(CardEntryMode payload)
    {
        Logger2.info(logTag + "onWaitingForCard(" + payload.toString() + ")");

        if (waitingForCardRemoval) {
            cardWaitTimer.schedule(2, new ReaderStartCallback(this));
        }
        callback.onWalkerReadyToSwipe();
    }

    /**
     * Handles the outcome of each card read. The order of checks matters: first the pending wait
     * is cancelled, then reads are ignored while waiting for removal, then the status and the
     * transaction state decide between accepting a card, asking for a dip, moving to fallback or
     * restarting. Swipe detected is reported for every status that gets past the removal check,
     * including NONE and ICC.
     */
    @Override
    public void onReturnCheckCardResult2(CardReadStatus cardReadStatus, Hashtable cardData)
    {
        Logger2.info(logTag + "onReturnCheckCardResult(" + cardReadStatus.toString() + ")");
        cardWaitTimer.cancel();

        // The read is ignored while the card must first come out. If the reader has been cleared
        // it is re-created before reading starts again.
        if (waitingForCardRemoval) {
            Logger2.info(logTag + "onReturnCheckCardResult: skipping - waiting for card removal");
            if (reader == null) {
                initializeReader();
            }
            reader.startPinEntry();
            return;
        }

        callback.onWalkerSwipeDetected();
        String cardStatus = "";

        switch (cardReadStatus) {
            case MCR:
                cardStatus = "MCR";
                try {
                    Card card = parseSwipedCard(cardData);

                    // The service code is checked again here to decide whether a dip is required.
                    // An empty code makes substring throw, which lands in the catch below and is
                    // reported as an invalid swipe.
                    String serviceCode = (String) cardData.get("serviceCode");
                    String serviceCodeFirstCharacter = serviceCode.substring(0, 1);

                    boolean isValidServiceCode =
                            serviceCodeFirstCharacter.equals("2")
                                    || serviceCodeFirstCharacter.equals("6");

                    // Outside WAITING_FOR_SWIPE and FALLBACK, a chip-marked card must be dipped
                    // even when parseSwipedCard built a card. In those two states any card that
                    // was built is accepted, and a null card is a failed swipe.
                    if ((transaction.getState() != CFEMVTransactionState.WAITING_FOR_SWIPE) && (transaction.getState() != CFEMVTransactionState.FALLBACK)) {
                        if (isValidServiceCode) {
                            Logger2.info(logTag + "onReturnCheckCardResult: case MCR: require dip");
                            callback.onWalkerEmvCardRequireDip();
                            reader.startPinEntry();
                        } else if (card != null) {
                            Logger2.info(logTag + "onReturnCheckCardResult: case MCR: card != null");
                            callback.onWalkerCard(card);
                        } else {
                            Logger2.info(logTag + "onReturnCheckCardResult: case MCR: card == null");
                            callback.onWalkerSwipeFailed();
                            callback.onWalkerEmvError(CardFlightError.SWIPE_INVALID);
                            reader.startPinEntry();
                        }
                    } else {
                        if (card != null) {
                            Logger2.info(logTag + "onReturnCheckCardResult: case MCR: card != null");
                            callback.onWalkerCard(card);
                        } else {
                            Logger2.info(logTag + "onReturnCheckCardResult: case MCR: card == null");
                            callback.onWalkerSwipeFailed();
                            callback.onWalkerEmvError(CardFlightError.SWIPE_INVALID);
                            reader.startPinEntry();
                        }
                    }
                } catch (Exception e) {
                    Logger2.info(logTag + "onReturnCheckCardResult: case MCR: Error: " + e.getLocalizedMessage());
                    callback.onWalkerSwipeFailed();
                    callback.onWalkerEmvError(CardFlightError.SWIPE_INVALID);
                    reader.startPinEntry();
                    e.printStackTrace();
                }
                break;

            case NOT_ICC:
                cardStatus = "NOT ICC CARD";
                // Counts failed dips. After the third one the transaction moves to FALLBACK and
                // the user is asked to swipe. The count starts again with each transaction.
                if (!waitingForCardRemoval && transaction.getState() == CFEMVTransactionState.WAITING_FOR_DIP) {
                    Logger2.info(logTag + "onReturnCheckCardResult (Not ICC) - not waiting for removal, waiting for dip");
                    notIccCount++;
                    // notIccCount values 1 and 2 ask for another dip and wait for removal; 3
                    // switches to FALLBACK and asks for a swipe. onReturnTransactionResult2 adds
                    // to the same count, so failures from both paths add up.
                    if (notIccCount > 2) {
                        callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
                        transaction.setState(CFEMVTransactionState.FALLBACK);
                        reader.startPinEntry();
                    } else {
                        callback.onWalkerEmvDisplayMessage(CFEMVMessage.TRY_DIP_AGAIN);
                        markFailedCardDip();
                    }
                } else if ((transaction.getState() == CFEMVTransactionState.WAITING_FOR_SWIPE) || (transaction.getState() == CFEMVTransactionState.FALLBACK)) {
                    Logger2.info(logTag + "onReturnCheckCardResult (Not ICC) - waiting for swipe or fallback");
                    callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
                    waitingForCardRemoval = true;
                    reader.startPinEntry();
                } else {
                    Logger2.info(logTag + "onReturnCheckCardResult (Not ICC) - else");
                    reader.startPinEntry();
                }
                break;

            // TRACK2_ONLY and NO_RESPONSE only report a failed swipe and do not start a new read
            // here.
            case TRACK2_ONLY:
                cardStatus = "TRACK 2 ONLY";
                callback.onWalkerSwipeFailed();
                break;
            case NO_RESPONSE:
                cardStatus = "NO RESPONSE";
                callback.onWalkerSwipeFailed();
                break;
            case USE_ICC_CARD:
                cardStatus = "USE ICC CARD";
                // Same state tests as NOT_ICC but without counting, so this status never leads to
                // FALLBACK on its own.
                if (!waitingForCardRemoval && transaction.getState() == CFEMVTransactionState.WAITING_FOR_DIP) {
                    markFailedCardDip();
                } else if ((transaction.getState() == CFEMVTransactionState.WAITING_FOR_SWIPE) || (transaction.getState() == CFEMVTransactionState.FALLBACK)) {
                    callback.onWalkerSwipeFailed();
                    callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
                    reader.startPinEntry();
                } else {
                    reader.startPinEntry();
                }
                break;

            case BAD_SWIPE:
                cardStatus = "BAD SWIPE";
                callback.onWalkerSwipeFailed();
                callback.onWalkerEmvError(CardFlightError.SWIPE_INVALID);
                // The reader is re-created if it has been cleared, because a new read starts right
                // after.
                if (reader == null) {
                    initializeReader();
                }
                reader.startPinEntry();
                break;

            case NONE:
                cardStatus = "NO CARD";
                // A NONE result with a removal pending means the card is gone, so the flag clears
                // and the removal is reported. A swipe timeout is reported in every case.
                if (waitingForCardRemoval) {
                    waitingForCardRemoval = false;
                    callback.onWalkerEmvCardRemoved();
                }
                callback.onWalkerSwipeTimeout();
                break;

            case MAG_HEAD_FAIL:
                cardStatus = "MAG HEAD FAILURE";
                // The app receives SWIPE_INVALID through reportSwipeError, then swipe failed, then
                // reading starts again.
                reportSwipeError("Magnetic Head Failure");
                callback.onWalkerSwipeFailed();
                reader.startPinEntry();
                break;

            case ICC:
                // Non-EMV accounts get DIP_NOT_SUPPORTED and no new read.
                if (CardFlight.getInstance().isEMVMerchantAccount()) {
                    cardStatus = "INSERTED CARD";
                    callback.onWalkerDipDetected();
                    // Only a sale waiting for a dip starts EMV processing. dipInProgress is true
                    // only for the duration of startTransaction.
                    if (transaction.getState() == CFEMVTransactionState.WAITING_FOR_DIP) {
                        callback.onWalkerUpdateReaderState(DisplayEvent.CARD_INSERTED);
                        callback.onWalkerEmvDisplayMessage(CFEMVMessage.PLEASE_WAIT);
                        transaction.setState(CFEMVTransactionState.WAITING_FOR_DIP);
                        dipInProgress = true;
                        reader.startTransaction();
                        dipInProgress = false;
                    }
                    else if ((transaction.getState() != CFEMVTransactionState.WAITING_FOR_SWIPE) && (transaction.getState() != CFEMVTransactionState.FALLBACK)) {
                        dipInProgress = true;
                        reader.startPinEntry();
                    }
                    else {
                        callback.onWalkerEmvDisplayMessage(CFEMVMessage.USE_MAG_READER);
                        waitingForCardRemoval = true;
                        dipInProgress = true;
                        reader.startPinEntry();
                    }
                } else {
                    callback.onWalkerEmvError(CardFlightError.DIP_NOT_SUPPORTED);
                }
                break;
        }

        Logger2.info(logTag + "onReturnCheckCardResult: card swipe completed: " + cardStatus);
    }

    @Override
    public void onReturnEncryptPinDone()
    {
    }

    @Override
    public void onReturnEncryptDataDone()
    {
    }

    @Override
    public void onReturnDataDone()
    {
    }

    @Override
    public void onReturnEncryptPinFailed(boolean reason)
    {
        Logger2.info("Exception onReturnEncryptPinResult(" + reason + ")");
    }

    @Override
    public void onReturnEncryptPinResult2(Hashtable encryptedPinInfo)
    {
        Logger2.info("Exception onReturnEncryptPinResult");
    }

    @Override
    public void onReturnEncryptDataResult(boolean success, Hashtable result)
    {
        Logger2.info("Exception onReturnEncryptDataResult");
    }

    @Override
    @Deprecated
    public void onReturnDeprecatedResult(ActionResult reason, String data)
    {
        // deprecated
    }

    /**
     * Every missing key becomes "", so the handler always receives all sixteen lines, each as
     * name, space, value. firmwareVersion is also kept in its field.
     */
    @Override
    public void onReturnDeviceInfo(Hashtable info)
    {
        String isSupportedTrack1 = (info.get("isSupportedTrack1") == null) ? "" : (String) info.get("isSupportedTrack1");
        String isSupportedTrack2 = (info.get("isSupportedTrack2") == null) ? "" : (String) info.get("isSupportedTrack2");
        String isSupportedTrack3 = (info.get("isSupportedTrack3") == null) ? "" : (String) info.get("isSupportedTrack3");
        String bootloaderVersion = (info.get("bootloaderVersion") == null) ? "" : (String) info.get("bootloaderVersion");
        firmwareVersion = (info.get("firmwareVersion") == null) ? "" : (String) info.get("firmwareVersion");
        String isUsbConnected = (info.get("isUsbConnected") == null) ? "" : (String) info.get("isUsbConnected");
        String isCharging = (info.get("isCharging") == null) ? "" : (String) info.get("isCharging");
        String batteryLevel = (info.get("batteryLevel") == null) ? "" : (String) info.get("batteryLevel");
        String batteryPercentage = (info.get("batteryPercentage") == null) ? "" : (String) info.get("batteryPercentage");
        String hardwareVersion = (info.get("hardwareVersion") == null) ? "" : (String) info.get("hardwareVersion");
        String pinKsn = (info.get("pinKsn") == null) ? "" : (String) info.get("pinKsn");
        String trackKsn = (info.get("trackKsn") == null) ? "" : (String) info.get("trackKsn");
        String emvKsn = (info.get("emvKsn") == null) ? "" : (String) info.get("emvKsn");
        String uid = (info.get("uid") == null) ? "" : (String) info.get("uid");
        String csn = (info.get("csn") == null) ? "" : (String) info.get("csn");
        String formatId = (info.get("formatID") == null) ? "" : (String) info.get("formatID");

        StringBuilder str = new StringBuilder();
        str.append("bootloader_version " + bootloaderVersion + "\n");
        str.append("firmwareVersion " + firmwareVersion + "\n");
        str.append("isUsbConnected " + isUsbConnected + "\n");
        str.append("isCharging " + isCharging + "\n");
        str.append("batteryLevel " + batteryLevel + "\n");
        str.append("batteryPercentage " + batteryPercentage + "\n");
        str.append("hardwareVersion " + hardwareVersion + "\n");
        str.append("isSupportedTrack1 " + isSupportedTrack1 + "\n");
        str.append("isSupportedTrack2 " + isSupportedTrack2 + "\n");
        str.append("isSupportedTrack3 " + isSupportedTrack3 + "\n");
        str.append("pinKsn " + pinKsn + "\n");
        str.append("trackKsn " + trackKsn + "\n");
        str.append("emvKsn " + emvKsn + "\n");
        str.append("uid " + uid + "\n");
        str.append("csn " + csn + "\n");
        str.append("formatID " + formatId + "\n");

        Logger2.info(logTag + "info: " + str.toString());
        if (requestHandler != null) {
            requestHandler.onRequestResult(str.toString());
        }
    }

    /**
     * Position in capkList of the next entry whose location goes to reader.setPin.
     */
    private static int capkIndex = 0;

    /**
     * Stores the list, starts from index 0 and passes the first entry's location to reader.setPin.
     * An empty list throws here. With three entries, this call sends location 0; the detail
     * callbacks send locations 1 and 2, and the fourth call finds index 3 and stops.
     */
    @Override
    public void onReturnCapkList(List list)
    {
        Logger2.debug(logTag + "onReturnCAPKList");
        capkList = list;
        capkIndex = 0;
        reader.setPin(((CapkItem) capkList.get(capkIndex++)).location);
        callback.onWalkerCapkList(list);
    }

    @Override
    public void onReturnCapkDetail(CapkItem capk)
    {
        Logger2.debug(logTag + "onReturnCAPKDetail for location " + capk.location);

        // A JSONException while filling the object is printed and the partly filled object is
        // still sent. The JSON is indented 4 spaces per level.
        JSONObject json = new JSONObject();
        try {
            json.put("index", capk.index);
            json.put("RID", capk.rid);
            json.put("modulus", capk.modulus);
            json.put("location", capk.location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (requestHandler != null) {
            try {
                requestHandler.onRequestResult(json.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            Logger2.debug(logTag + "onReturnCapkDetail: " + json.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Advances one entry per detail callback and stops after the last entry. capkList must
        // already be set by onReturnCapkList.
        if (capkIndex < capkList.size()) {
            reader.setPin(((CapkItem) capkList.get(capkIndex++)).location);
        }
    }

    @Override
    public void onReturnCapkLocation(String location)
    {
        Logger2.info(logTag + "onReturnCAPKLocation(" + location + ")");
    }

    @Override
    public void onReturnUpdateCapkResult(boolean success)
    {
        Logger2.info(logTag + "onReturnUpdateCAPKResult(" + success + ")");
    }

    @Override
    public void onReturnEmvReportList(Hashtable emvSettings)
    {
        Logger2.info(logTag + "onReturnEmvReportList");
        StringBuilder str = new StringBuilder();
        Object[] key = emvSettings.keySet().toArray();
        Arrays.sort(key);
        for (Object k : key) {
            String val = (String) emvSettings.get(k);
            str.append(k + ": " + val + '\n');
        }
    }

    @Override
    public void onReturnEmvReport(String arg0)
    {
        Logger2.info(logTag + "onReturnEmvReport");

        StringBuilder str = new StringBuilder();
        // The report string is parsed into a table by DeviceFacade.parseConfig, and the keys are
        // sorted so the lines come out in a fixed order.
        Hashtable setting = DeviceFacade.parseConfig(arg0);
        Object[] key = setting.keySet().toArray();
        Arrays.sort(key);
        for (Object k : key) {
            String keystr = (String) k;
            // Keys containing any lowercase letter are skipped.
            if (!keystr.matches(".*[a-z].*")) {
                String val = (String) setting.get(k);
                str.append(k + ": " + val + '\n');
            }
        }
    }

    @Override
    public void onReturnTransactionResult2(EmvResult3 emvResult, Hashtable info)
    {
        Logger2.info(logTag + "onReturnTransactionResult(" + emvResult.toString() + ")");

        // Results with no case below keep UNKNOWN.
        CFEMVMessage messageType = CFEMVMessage.UNKNOWN;

        switch (emvResult) {
            case TERMINATED:
                messageType = CFEMVMessage.TERMINATED;
                break;

            case APPROVED:
                // Only APPROVED and DECLINED set a final state here. After APPROVED, later results
                // that set no state leave the transaction approved.
                transaction.setState(CFEMVTransactionState.APPROVED);
                messageType = CFEMVMessage.APPROVED;
                break;

            case DECLINED:
                transaction.setState(CFEMVTransactionState.DECLINED);
                transaction.setCharge(null);
                messageType = CFEMVMessage.DECLINED;
                break;

            case CARD_NOT_SUPPORTED:
                messageType = CFEMVMessage.CARD_NOT_SUPPORTED;
                break;

            case ICC_CARD_REMOVED:
                // A card pulled during processing voids the charge by its token with
                // VoidPaymentHandler, then drops the charge from the transaction.
                transaction.setState(CFEMVTransactionState.ICC_CARD_REMOVED);
                Charge.processVoid(transaction.getChargeToken(), new VoidPaymentHandler(this));
                transaction.setCharge(null);
                messageType = CFEMVMessage.ICC_CARD_REMOVED;
                break;

            case MISSING_MANDATORY_DATA:
                messageType = CFEMVMessage.MISSING_DATA;
                break;

            case CARD_BLOCKED:
                messageType = CFEMVMessage.CARD_BLOCKED;
                break;

            case NO_EMV_APPS:
                messageType = CFEMVMessage.NO_EMV_APP;
                break;

            case INVALID_ICC_DATA:
                messageType = CFEMVMessage.INVALID_ICC_DATA;
                break;

            case CONDITION_NOT_SATISFIED:
                messageType = CFEMVMessage.CONDITIONS_NOT_SATISFIED;
                break;

            case APPLICATION_BLOCKED:
                messageType = CFEMVMessage.APPLICATION_BLOCKED;
                break;

            case CAPK_FAIL:
                messageType = CFEMVMessage.CAPK_FAIL;
                break;

            case DEVICE_ERROR:
                messageType = CFEMVMessage.DEVICE_ERROR;
                break;

            case NOT_ICC:
                // Shares the count with the NOT_ICC read path. The third failure moves to FALLBACK
                // and starts a read here, and the non-approved branch below then starts another.
                notIccCount++;
                if (notIccCount > 2) {
                    messageType = CFEMVMessage.USE_MAG_READER;
                    transaction.setState(CFEMVTransactionState.FALLBACK);
                    reader.startPinEntry();
                } else {
                    messageType = CFEMVMessage.TRY_DIP_AGAIN;
                }
                break;
        }
        // An approval is reported only from the second result on. The first approved result is
        // skipped. The count starts again with each transaction.
        transactionResultCount++;

        // The branch follows the transaction state, not this result, so after an approval a result
        // such as TERMINATED still takes the approved path. Non-approved results reach the app at
        // once with no charge, then reads wait for card removal.
        if (transaction.getState() != CFEMVTransactionState.APPROVED) {
            callback.onWalkerTransactionResult(messageType, null, false);
            waitingForCardRemoval = true;
            reader.startPinEntry();
        } else if(transactionResultCount > 1) {
            Logger2.info(logTag + "giving transaction result from onReturnTransactionResult");
            waitingForCardRemoval = true;
            reader.startPinEntry();
            callback.onWalkerTransactionResult(messageType, transaction.getCharge(), transaction.isSignatureRequired());
        } else {
            Logger2.info(logTag + "skipping transaction result from onReturnTransactionResult");
        }

    }

    @Override
    public void onReturnReadTerminalSettingResult2(TagResult item, String terminalSetting)
    {
        Logger2.info(logTag + "onReturnReadTerminalSettingResult(" + item + ", " + terminalSetting);
    }

    /**
     * Must arrive before onRequestFinalConfirm, which reads back what is stored here: the
     * reference id takes the card's last four digits and the transaction id takes the card type's
     * name. The amount is then sent through beginEmvTransaction.
     */
    @Override
    public void onReturnEmvCardNumber(String number)
    {
        Logger2.info(logTag + "onReturnEmvCardNumber");
        transaction.setReferenceId(Card.getLast4Of(number));
        transaction.setTransactionId(CardType.fromNumber(number).getName());
        beginEmvTransaction();
    }

    @Override
    public void onReturnReversalData(String reversalData)
    {
        Logger2.info(logTag + "onReturnReversalData");
        // Voids the current charge by its token with ReversalPaymentHandler. The reversal data
        // itself is not used.
        Charge.processVoid(transaction.getChargeToken(), new ReversalPaymentHandler(this));
    }

    @Override
    public void onReturnPowerOnIccResult2(boolean success, String unused1, String unused2, int unused3)
    {
        Logger2.info(logTag + "onReturnPowerOnIccResult(" + success + ")");
    }

    @Override
    public void onReturnPowerOffIccResult2(boolean success)
    {
        Logger2.info(logTag + "onReturnPowerOffIccResult(" + success + ")");
    }

    @Override
    public void onReturnApduResult2(boolean success, String unused1, int unused2)
    {
        Logger2.info(logTag + "onReturnApduResult(" + success + ")");
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding2(boolean success, String unused1)
    {
        Logger2.info(logTag + "onReturnApduResultWithPkcs7Padding(" + success + ")");
    }

    /***
     * Vipos command
     */
    @Override
    public void onReturnViposExchangeApduResult2(String responseApdu)
    {
        Logger2.info(logTag + "onReturnViposExchangeApduResult(" + responseApdu + ")");
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable result)
    {
        Logger2.info(logTag + "onReturnViposBatchExchangeApduResult");
    }

    @Override
    public void onReturnEmvCardBalance2(boolean success, String unused1)
    {
        Logger2.info(logTag + "onReturnEmvCardBalance(" + success + ", " + unused1 + ")");
    }

    @Override
    public void onReturnEmvCardDataResult2(boolean success, String cardData)
    {
        Logger2.info(logTag + "onReturnEmvCardDataResult(" + success + ")");
    }

    @Override
    public void onReturnEmvLoadLog(String[] list)
    {
        Logger2.info(logTag + "onReturnEmvLoadLog");
    }

    @Override
    public void onReturnEmvTransactionLog(String[] list)
    {
        Logger2.info(logTag + "onReturnEmvTransactionLog");
    }

    @Override
    public void onReturnNfcDataResult(CommandResult commandStatus, String unused1, int unused2)
    {
        Logger2.info(logTag + "onReturnNfcDataResult: nfcDataExchangeStatus(" + commandStatus + ", " + unused1
                + ", " + unused2 + ")");
    }

    @Override
    public void onReturnPowerOffNfcResult2(boolean success)
    {
        Logger2.info(logTag + "onReturnPowerOffNfcResult(" + success + ")");
    }

    @Override
    public void onReturnPowerOnNfcResult2(boolean success, String unused1, int unused2)
    {
        Logger2.info(logTag + "onReturnPowerOnNfcResult(" + success + ", " + unused1 + ", " + unused2 + ")");
    }

    @Override
    public void onReturnKsn(Hashtable ksnInfo)
    {
        Logger2.info(logTag + "onReturnKsn");

        // Clearing the count ends any DEVICE_BUSY retries that requestKsn started.
        busyRetryCount = 0;
        Logger2.info(logTag + "onReturnKsn");

        String pinKsn = (ksnInfo.get("pinKsn") == null) ? "" : (String) ksnInfo.get("pinKsn");
        String trackKsn = (ksnInfo.get("trackKsn") == null) ? "" : (String) ksnInfo.get("trackKsn");
        String emvKsn = (ksnInfo.get("emvKsn") == null) ? "" : (String) ksnInfo.get("emvKsn");
        String uid = (ksnInfo.get("uid") == null) ? "" : (String) ksnInfo.get("uid");
        String csn = (ksnInfo.get("csn") == null) ? "" : (String) ksnInfo.get("csn");

        // trackKsn defaults to "" above and is never null, so the serial-number callback runs on
        // every call, possibly with an empty string.
        if (trackKsn != null) {
            this.ksn = trackKsn;
            callback.onWalkerSerialNumber(this.ksn);
        }

        final StringBuilder str = new StringBuilder();
        str.append(getLocalizedString("pin_ksn") + pinKsn + "\n");
        str.append(getLocalizedString("track_ksn") + trackKsn + "\n");
        str.append(getLocalizedString("emv_ksn") + emvKsn + "\n");
        str.append(getLocalizedString("uid") + uid + "\n");
        str.append(getLocalizedString("csn") + csn + "\n");

        // Connected is reported only with a non-empty PIN KSN. Compatibility is stored as 2 after
        // auto-configuration or an applied stored config, and as 1 otherwise.
        if (pinKsn != null && !pinKsn.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("com.cardflight.sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (autoConfigDone) {
                editor.putInt("walker_compatibility", 2);
            } else {
                editor.putInt("walker_compatibility", 1);
            }

            editor.apply();
            callback.onWalkerConnected();
        }
    }

    @Override
    public void onReturnUpdateTerminalSettingResult2(TagResult item)
    {
        Logger2.info(logTag + "onReturnUpdateTerminalSettingResult(" + item.toString() + ")");
    }

    @Override
    public void onRequestSetAmount()
    {
        // The app is asked for the amount; setTransactionAmount is the public method that sends an
        // amount to reader.verifyPin.
        Logger2.info(logTag + "onRequestSetAmount");
        callback.onWalkerEmvRequestAmount();
    }

    @Override
    @Deprecated
    public void onRequestPinEntryDeprecated()
    {
        Logger2.info(logTag + "(deprecated)onRequestPinEntry");
    }

    @Override
    public void onRequestVerifyId(String id)
    {
        Logger2.info(logTag + "onRequestVerifyID");
        reader.setDebug(true);
    }

    @Override
    public void onRequestTerminalTime()
    {
        Logger2.info(logTag + "onRequestTerminalTime");
        // The time goes to reader.setCurrency as twelve digits: two-digit year, month, day,
        // 24-hour hour, minute and second.
        String timestamp = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
        reader.setCurrency(timestamp);
    }

    /**
     * Maps a reader display request to a CFEMVMessage. Requests that map to UNKNOWN, or that have
     * no case and stay null, are only logged as blocked. INSERT_CARD is shown and also runs
     * onCardRemoved, which restarts the sale and reports ICC_CARD_REMOVED unless a removal was
     * pending.
     */
    @Override
    public void onRequestDisplayText(DisplayMessage msg)
    {

        CFEMVMessage messageText = null;

        switch (msg) {
            case AMOUNT:
            case AMOUNT_OK_OR_NOT:
                messageText = CFEMVMessage.AMOUNT_OK;
                break;

            case CALL_YOUR_BANK:
                messageText = CFEMVMessage.CALL_BANK;
                break;

            case CANCEL_OR_ENTER:
            case LAST_PIN_TRY:
            case REFER_TO_YOUR_PAYMENT_DEVICE:
            case TRY_ANOTHER_INTERFACE:
                messageText = CFEMVMessage.UNKNOWN;
                break;

            case CAPK_LOADING_FAILED:
                messageText = CFEMVMessage.UNKNOWN;
                break;

            case CARD_ERROR:
                messageText = CFEMVMessage.CARD_ERROR;
                break;

            case DECLINED:
                messageText = CFEMVMessage.DECLINED;
                break;

            case ENTER_AMOUNT:
                messageText = CFEMVMessage.ENTER_AMOUNT;
                break;

            case ENTER_PIN:
                messageText = CFEMVMessage.ENTER_PIN;
                break;

            case INCORRECT_PIN:
                messageText = CFEMVMessage.INCORRECT_PIN;
                break;

            case INSERT_CARD:
                messageText = CFEMVMessage.INSERT_CARD;
                break;

            case NOT_ACCEPTED:
                messageText = CFEMVMessage.NOT_ACCEPTED;
                break;

            case ONLINE_REQUIRED:
                messageText = CFEMVMessage.ONLINE_REQUIRED;
                break;

            case PIN_OK:
                messageText = CFEMVMessage.PIN_OK;
                break;

            case PLEASE_WAIT:
                messageText = CFEMVMessage.PLEASE_WAIT;
                break;

            case PRESENT_ONLY_ONE_CARD:
                messageText = CFEMVMessage.PRESENT_ONLY_ONE_CARD;
                break;

            case PROCESSING:
                messageText = CFEMVMessage.PROCESSING;
                break;

            case PROCESSING_ERROR:
                messageText = CFEMVMessage.PROCESSING_ERROR;
                break;

            case TRANSACTION_TERMINATED:
                messageText = CFEMVMessage.TRANSACTION_CANCELLED;
                break;

            case TRY_AGAIN:
                messageText = CFEMVMessage.TRY_AGAIN;
                break;

            case USE_MAG_STRIPE:
                messageText = CFEMVMessage.USE_MAG_READER;
                break;

            case USE_CHIP_READER:
                messageText = CFEMVMessage.USE_CHIP_READER;
                break;

            case WELCOME:
                messageText = CFEMVMessage.WELCOME;
                break;
        }

        if (messageText != null && messageText != CFEMVMessage.UNKNOWN) {
            Logger2.info(logTag + "onRequestDisplayText - " + msg.toString());
            callback.onWalkerEmvDisplayMessage(messageText);
        } else {
            Logger2.info(logTag + "onRequestDisplayText - " + msg.toString() + " (blocked)");
        }

        if (messageText == CFEMVMessage.INSERT_CARD) {
            this.onCardRemoved();
        }

    }

    @Override
    public void onRequestClearDisplay()
    {
        Logger2.info(logTag + "onRequestClearDisplay");
        // A null message tells the app to clear what it shows.
        callback.onWalkerEmvDisplayMessage(null);
    }

    @Override
    public void onRequestSelectApplication(ArrayList appList)
    {
        Logger2.info(logTag + "onRequestSelectApplication");

        // With no index chosen, -1, the app gets the list and is expected to answer through
        // selectApplication. Once an index is stored, later requests in the same transaction reuse
        // it until resetCounters runs.
        if (applicationIndex < 0) {
            callback.onWalkerEmvRequestSelectAid(appList);
        } else {
            Logger2.info(logTag + "onRequestSelectApplication: skipped");
            selectApplication(applicationIndex);
        }
    }

    @Override
    public void onRequestFinalConfirm()
    {
        Logger2.info(logTag + "onRequestFinalConfirm");
        // Passes the last four and card type name stored by onReturnEmvCardNumber.
        callback.onWalkerEmvCard(transaction.getReferenceId(), transaction.getTransactionId());
    }

    public void setAutoConfigFlag(Boolean isPending)
    {
        // Passes isPending straight to reader.setForceOnline; no field of this class changes.
        reader.setForceOnline(isPending);
    }

    @Override
    public void onRequestOnlineProcess(String tlv)
    {
        Logger2.info(logTag + "onRequestOnlineProcess");
        // The TLV goes online together with the details from startEmvTransaction, which may be
        // null if only swipe or restart paths ran.
        transaction.processOnline(tlv, transactionParams, new OnlineProcessHandler(this));
    }

    @Override
    public void onRequestCheckServerConnectivity()
    {
        Logger2.info(logTag + "onRequestCheckServerConnectivity");
        reader.setBypass(true);
    }

    @Override
    public void onReturnBatchData(String tlv)
    {
        Logger2.info(logTag + "onReturnBatchData");
        // The batch TLV goes to the current transaction with a BatchTlvHandler bound to this
        // controller.
        transaction.sendBatchTlv(tlv, new BatchTlvHandler(this));
    }

    @Override
    public void onReturnTransactionLog(String tlv)
    {
        Logger2.info(logTag + "onReturnTransactionLog");

    }

    @Override
    @Deprecated
    public void onDeprecatedRequestA(String arg0)
    {
        // deprecated
    }

    @Override
    @Deprecated
    public void onDeprecatedRequestB(String arg0)
    {
        // deprecated
    }

    @Override
    public void onAutoConfigProgressUpdate2(double progress)
    {
        Logger2.info(logTag + "onAutoConfigProgressUpdate(" + progress + ")");
        // Progress is truncated to an int, so 45.9 is reported as 45.
        callback.onWalkerAutoConfigUpdate((int) progress);
    }

    @Override
    public void onAutoConfigCompleted(boolean isDefault, String config)
    {
        Logger2.info(logTag + "onAutoConfigCompleted");
        // Marked done before storing, so runAutoConfig will not reset the device again. A
        // non-default result stores compatibility 2 and the config string that initializeReader
        // applies on the next start. Both paths end with requestKsn, which also enables
        // DEVICE_BUSY retries.
        autoConfigDone = true;
        callback.onWalkerAutoConfigFinished();

        SharedPreferences prefs = context.getSharedPreferences("com.cardflight.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A default result clears every stored SDK preference, including any saved config.
        if (isDefault) {
            editor.clear();
            editor.apply();
        } else {
            try {
                editor.putInt("walker_compatibility", 2);
                editor.putString("walker_config_settings", config);
                editor.apply();
                Logger2.info(logTag + "saving config settings...");
            } catch (Exception e) {
                Logger2.info(logTag + "error saving config settings");
            }
        }
        requestKsn();
    }

    @Override
    public void onAutoConfigError2(DeviceStatus error)
    {
        Logger2.info(logTag + "onAutoConfigError(" + error.toString() + ")");
        // Set even on failure, so a later TIMEOUT does not start auto-config again. INTERRUPTED
        // reports only the failure, PHONE_NOT_SUPPORTED also reports DEVICE_NOT_SUPPORTED, and
        // other statuses are only logged.
        autoConfigDone = true;

        switch (error) {
            case INTERRUPTED:
                Logger2.info(logTag + "onAutoConfigError: Interrupted");
                callback.onWalkerAutoConfigFailed();
                break;

            case PHONE_NOT_SUPPORTED:
                Logger2.info(logTag + "onAutoConfigError: Phone not supported");
                callback.onWalkerAutoConfigFailed();
                callback.onWalkerEmvError(CardFlightError.DEVICE_NOT_SUPPORTED);
                break;

            default:
                Logger2.info(logTag + "onAutoConfigError: Unknown");
        }
    }

    @Override
    public void onBatteryLow2(BatteryLevel batteryState)
    {
        Logger2.info(logTag + "onBatteryLow(" + batteryState.toString() + ")");

        // With no callback to warn, the reader is destroyed.
        if (callback != null) {
            callback.onWalkerBatteryLow();
        } else {
            this.destroyReader();
        }
    }

    @Override
    public void onDeviceHere2(boolean isHere)
    {
        Logger2.info(logTag + "onDeviceHere(" + isHere + ")");
    }

    /**
     * DEVICE_BUSY and TIMEOUT return early with their own handling. Every other code, including
     * codes with no case, reaches the generic report at the end: a CardFlightError named after the
     * code with value 1. The localized text goes only to the log and is empty for codes with no
     * case.
     */
    @Override
    public void onError2(ErrorCode2 errcode, String msg)
    {
        Logger2.info(logTag + "onError(" + errcode.toString() + ")");

        String errTypeStr = "";

        switch (errcode) {
            case CMD_NOT_AVAILABLE:
                errTypeStr = getLocalizedString("command_not_available");
                break;

            case UNKNOWN:
                errTypeStr = getLocalizedString("unknown_error");
                break;

            case CASHBACK_NOT_SUPPORTED:
                errTypeStr = getLocalizedString("cashback_not_supported");
                break;

            case COMM_ERROR:
                errTypeStr = getLocalizedString("comm_error");
                break;

            case CRC_ERROR:
                errTypeStr = getLocalizedString("crc_error");
                break;

            // DEVICE_BUSY retries only when a KSN request set busyRetryCount. It re-stops every
            // second until the count reaches 4, then reports busy and resets. With a count of 0 it
            // reports busy at once.
            case DEVICE_BUSY:
                errTypeStr = getLocalizedString("device_busy");
                if (busyRetryCount == 0) {
                    callback.onWalkerEmvError(CardFlightError.READER_BUSY);
                    return;
                } else if (busyRetryCount < 4) {
                    busyRetryCount++;
                    deviceBusyTimer.schedule(1, new ReaderStopCallback(this));
                    return;
                } else {
                    busyRetryCount = 0;
                    callback.onWalkerEmvError(CardFlightError.READER_BUSY);
                    return;
                }

            case INPUT_INVALID:
                errTypeStr = getLocalizedString("input_invalid");
                break;

            case INPUT_INVALID_FORMAT:
                errTypeStr = getLocalizedString("invalid_format");
                break;

            case INPUT_OUT_OF_RANGE:
                errTypeStr = getLocalizedString("out_of_range");
                break;

            case INPUT_ZERO_VALUES:
                errTypeStr = getLocalizedString("zero_values");
                break;

            // With auto-config enabled the timeout goes to runAutoConfig, which may reset the
            // device, report DEVICE_NOT_SUPPORTED or only log; otherwise DEVICE_TIMEOUT is
            // reported.
            case TIMEOUT:
                if (autoConfigEnabled) {
                    runAutoConfig();
                } else {
                    callback.onWalkerEmvError(CardFlightError.DEVICE_TIMEOUT);
                }
                return;

        }

        callback.onWalkerEmvError(new CardFlightError(errcode.name(), 1));
        Logger2.info(logTag + "onError: " + errTypeStr);
    }

    @Override
    public void onPowerDown()
    {
        Logger2.info(logTag + "onPowerDown");
        // Reported only while dipInProgress is set, that is, during startTransaction or after an
        // ICC read in a state other than WAITING_FOR_DIP.
        if (dipInProgress) {
            callback.onWalkerPowerDown(transaction.getState());
        }
    }

    @Override
    public void onNoDeviceDetected()
    {
        Logger2.info(logTag + "no device detected");
    }

    @Override
    public void onDevicePlugged()
    {
        Logger2.info(logTag + "onDevicePlugged");
    }

    @Override
    public void onDeviceUnplugged()
    {
        Logger2.info(logTag + "onDeviceUnplugged");
    }
}
