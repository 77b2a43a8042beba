package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ralnenor.interfaces.CardFlightAutoConfigHandler;
import com.ralnenor.interfaces.CardFlightDeviceHandler;
import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStandIn;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AudioJackReader;
import unnamed.CardReadStatus;

/**
 * The chip sale from Reader.beginEMVTransaction through the Walker (the audio-jack reader
 * stand-in) and the gateway stand-in's online authorisation and batch confirmation, answering the
 * reader's prompts from the app's handler as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderEmvTest {
    /**
     * The chip and both tracks carry this number; the events check its last four as 0010.
     */
    private static final String PAN = "4761739001010010";
    private static final String TRACK1 = "%B4761739001010010^DOE/JANE^25122011000?";
    private static final String TRACK2 = ";4761739001010010=25122011000?";

    /**
     * All tests share the one application context; reset in setUp and releaseReaders clear what a
     * test leaves in it and in the statics.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final HashMap<String, Object> details = new HashMap<>();
    private GatewayStandIn gateway;
    private AudioJackReader walker;
    private Reader reader;
    /** Every callback the app gets, in order, as text. */
    private final List<String> events = new ArrayList<>();
    /** The amount (cents) the app answers the reader's amount request with. */
    private double amountAsked;
    /** The auto-configuration handler the Reader is built with, if any. */
    private CardFlightAutoConfigHandler autoConfigHandler;
    /** What the app does when the card's details are shown for the final confirmation. */
    private Runnable atFinalConfirm = () -> { };

    private final CardFlightDeviceHandler handler = new CardFlightDeviceHandler() {
        public void readerIsAttached() { }
        public void readerIsConnected(boolean connected, CardFlightError error) { events.add("connected " + connected); }
        public void readerIsDisconnected() { }
        public void readerCardResponse(Card card, CardFlightError error) {
            events.add(card == null ? "card error " + error.getMessage() : "card " + card.getLast4() + " fallback " + card.fallback);
        }
        public void readerBatteryLow() { }
        public void emvErrorResponse(CardFlightError error) { events.add("error " + error.getMessage()); }
        public void emvMessage(CFEMVMessage message) { events.add(String.valueOf(message)); }
        public void emvAmountRequested() {
            events.add("amount?");
            // Answered inside the callback, so the reader gets the amount before the prompt
            // returns.
            reader.emvTransactionAmount(amountAsked);
        }
        public void emvRequestApplicationSelection(ArrayList applications) {
            events.add("select " + applications);
            // Picks the last application offered; from [VISA CREDIT, VISA DEBIT] that is VISA
            // DEBIT.
            Reader.selectApplication(applications.size() - 1);
        }
        public void emvCardResponse(String last4, String cardType) {
            events.add("confirm " + last4 + " " + cardType);
            // Runs before the approval, so a test can change state just before the charge is
            // requested.
            atFinalConfirm.run();
            reader.emvProcessTransaction(true);
        }
        public void emvCardRemoved() { events.add("removed"); }
        public void emvCardDipped() { events.add("dipped"); }
        public void emvTransactionResult(Charge charge, Boolean signatureRequired, CFEMVMessage message) {
            events.add("result " + message + (charge == null ? "" : " " + charge.getAmount() + " sign " + signatureRequired));
        }
    };

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStandIn();
        gateway.addAccount("sk_emv", "acct_emv", true);
        gateway.addAccount("sk_plain", "acct_plain", false);
        CardFlight.environment = SuperUserMode.CUSTOM;
        APIResource.CUSTOM_API_URL = gateway.url();
        // The singletons are cleared so every test signs in and builds its Reader afresh.
        Field instance = CardFlight.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Reader.instance = null;
        details.put("description", "Chip sale");
    }

    @After
    public void tearDown() {
        // The readers go before the gateway stops, so nothing left running talks to a closed
        // gateway.
        ReaderJobsTest.releaseReaders(context, reader);
        gateway.stop();
    }

    private void plug(boolean in) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(in);
        // Sticky, so receivers registered after this still see the jack's state; idling delivers
        // it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in step with real time: the reader, the gateway and the card-removal timer take real time. */
    private void pause(long ms) {
        // Each step is 10 ms of looper time and 10 ms of real sleep, so pause(300) is 30 steps,
        // about 300 ms of each.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, for up to 30 s; checked after each step. */
    private void await(BooleanSupplier condition, String what) {
        // At most 3000 steps of pause(10), 30 s; the condition is checked before each step and
        // once more in the assertion.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            pause(10);
        }
        assertTrue("expected " + what + " in " + events, condition.getAsBoolean());
    }

    private void await(String event) {
        await(() -> events.contains(event), event);
    }

    /** Signs in to an EMV-ready account or not, and connects the Walker at the jack. */
    private void connect(boolean emvAccount) {
        CardFlight flight = CardFlight.getInstance();
        flight.setApiTokenAndAccountToken(emvAccount ? "sk_emv" : "sk_plain", emvAccount ? "acct_emv" : "acct_plain");
        // The EMV flag comes back from the sign-in, and the sale's path depends on it.
        await(() -> flight.isEMVMerchantAccount() == emvAccount, "account");
        walker = AudioJackReader.plugIn();
        plug(true);
        reader = new Reader(context, handler, autoConfigHandler, ReaderType.WALKER_READER.value);
        // the connect of the plug and the Reader's own connect 500 ms later: the last one to finish
        long start = SystemClock.uptimeMillis();
        // Connecting alone is not enough: a connect still in progress could emit another event
        // into the test.
        await(() -> SystemClock.uptimeMillis() - start > 600 && events.contains("connected true")
                && !Reader.isConnecting(reader), "connected true");
        // From here events holds only what the test's own sale produces.
        events.clear();
    }

    /** Takes the card out and waits until the app hears of it. */
    private void removeCard() {
        walker.remove();
        await("removed");
    }

    @Test
    public void chipSalesRunThroughTheReadersPromptsAndTheGatewayToApproval() {
        connect(true);
        // The first sale leaves its amount to the reader's request; the second gives it up front
        // and is large enough for an ID check (answered by the controller) and a signature.
        amountAsked = 1250;
        // 0 leaves the amount to the request, answered with 1250 cents, so the charge is 12.50;
        // 15000 cents is 150.00.
        for (double amount : new double[]{0, 15000}) {
            reader.beginEMVTransaction(amount, details);
            walker.insert(PAN, "2512", "VISA CREDIT", "VISA DEBIT");
            await(() -> events.stream().anyMatch(e -> e.startsWith("result")), "result");
            removeCard();
            // the next sale comes a moment later, as a clerk starts it
            pause(300);
            List<String> expected = new ArrayList<>(List.of("dipped", "PLEASE_WAIT", "select [VISA CREDIT, VISA DEBIT]",
                    "amount?", "confirm 0010 Visa", "PROCESSING", "result APPROVED 12.50 sign false", "removed"));
            if (amount > 0) {
                // Without "amount?" the list shifts left by one, so the result moves to index 5,
                // after PROCESSING.
                expected.remove("amount?");
                expected.set(5, "result APPROVED 150.00 sign true");
            }
            assertEquals(expected, events);
            events.clear();
        }
    }

    @Test
    public void aChargeTheGatewayDeclinesIsDeclinedOnce() {
        connect(true);
        // the gateway declines amounts ending in .51
        reader.beginEMVTransaction(1251, details);
        walker.insert(PAN, "2512", "VISA");
        await("result DECLINED");
        removeCard();
        assertEquals(List.of("dipped", "PLEASE_WAIT", "confirm 0010 Visa", "PROCESSING", "result DECLINED", "removed"), events);
    }

    @Test
    public void aCardRemovedWhileTheChargeIsAuthorisedEndsTheSaleAndVoidsTheCharge() {
        connect(true);
        reader.beginEMVTransaction(2000, details);
        walker.insert(PAN, "2512", "VISA");
        // the card goes once the gateway holds the charge, before its answer reaches the reader
        await(() -> gateway.charge("ch_1") != null, "charge");
        removeCard();
        assertEquals(List.of("dipped", "PLEASE_WAIT", "confirm 0010 Visa", "PROCESSING", "result ICC_CARD_REMOVED", "removed"), events);
        // The void comes after the removal event, so it is awaited separately.
        await(() -> gateway.charge("ch_1").optBoolean("voided"), "void");
    }

    @Test
    public void aChipThatCantBeReadThreeTimesFallsBackToSwipe() {
        connect(true);
        reader.beginEMVTransaction(1000, details);
        // A swipe on a chip sale with an EMV account is turned away with USE_CHIP_READER.
        walker.swipe(TRACK1, TRACK2);
        await("USE_CHIP_READER");
        for (int i = 1; i <= 3; i++) {
            // A per-round copy, since the lambda below needs an effectively final value.
            int dip = i;
            events.clear();
            walker.insert(PAN, "2512");
            // the third time the card, still in, is read once more: now as a card to take out
            String prompt = dip < 3 ? "TRY_DIP_AGAIN" : "USE_MAG_READER";
            // Waits for two of the three USE_MAG_READER; the full list is checked only after the
            // removal.
            await(() -> Collections.frequency(events, prompt) == (dip < 3 ? 1 : 2), prompt);
            removeCard();
            assertEquals(dip < 3 ? List.of("TRY_DIP_AGAIN", "USE_CHIP_READER", "removed")
                    : List.of("USE_MAG_READER", "USE_MAG_READER", "USE_MAG_READER", "removed"), events);
        }
        walker.swipe(TRACK1, TRACK2);
        await("card 0010 fallback true");
        // the next sale counts its failed dips from none
        events.clear();
        reader.beginEMVTransaction(1000, details);
        walker.insert(PAN, "2512");
        await("TRY_DIP_AGAIN");
    }

    @Test
    public void aSwipeWithOnlyTrackTwoGivesTheCard() {
        connect(false);
        reader.beginEMVTransaction(1000, details);
        Hashtable<String, String> swipe = new Hashtable<>();
        swipe.put("maskedPAN", "476173******0010");
        swipe.put("expiryDate", "2512");
        swipe.put("serviceCode", "101");
        swipe.put("ksn", "FFFF025A3C71E9000001");
        swipe.put("encTrack2", "9A3F00C1D2E3F40516273849AABBCCDD");
        Reader.getWalkerReader().onReturnCheckCardResult2(CardReadStatus.MCR, swipe);
        await("card 0010 fallback false");
    }

    @Test
    public void aChargeRequestThatFailsAfterTheReaderWentReportsTheError() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Loopback, port 0: the system picks a free port, read back for the URL.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            asked.countDown();
            try {
                // Holds the answer until the reader is unplugged, or 30 s at most.
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"message\":\"Gateway unavailable\",\"status\":503}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        try {
            connect(true);
            APIResource.CUSTOM_API_URL = "http://" + host.getAddress().getAddress().getHostAddress() + ":" + host.getAddress().getPort();
            reader.beginEMVTransaction(2000, details);
            walker.insert(PAN, "2512", "VISA");
            await(() -> asked.getCount() == 0, "charge request");
            // the reader is unplugged while the gateway is still answering
            plug(false);
            answer.countDown();
            await("error Gateway unavailable");
        } finally {
            // Releases a handler still waiting if the test failed early; a second countDown at
            // zero does nothing.
            answer.countDown();
            host.stop(0);
        }
    }

    @Test
    public void aChargeRequestWithoutCredentialsReportsTheError() {
        connect(true);
        // Dropped only after the card is read, so the charge request is the first call without
        // credentials.
        atFinalConfirm = () -> CardFlight.getInstance().setApiTokenAndAccountToken(null, null);
        reader.beginEMVTransaction(2000, details);
        walker.insert(PAN, "2512", "VISA");
        await("error " + CardFlightError.API_KEY_NOT_SET.getMessage());
    }

    @Test
    public void anAutoConfigurationWithTheDefaultSettingDropsTheSavedOnes() {
        autoConfigHandler = new CardFlightAutoConfigHandler() {
            public void autoConfigProgressUpdate(int progress) { }
            public void autoConfigFinished() { events.add("auto-config finished"); }
            public void autoConfigFailed() { events.add("auto-config failed"); }
        };
        connect(true);
        SharedPreferences preferences = context.getSharedPreferences("com.cardflight.sdk", Context.MODE_PRIVATE);
        preferences.edit().putString("walker_config_settings", "2,true,3").apply();
        // the Walker answers the first (default) setting
        Reader.getWalkerReader().runAutoConfig();
        await("auto-config finished");
        // The default "" also matches a removed key, so this passes whether the setting is cleared
        // or deleted.
        assertEquals("", preferences.getString("walker_config_settings", ""));
    }

    @Test
    public void withoutAnEmvAccountTheSaleIsSwiped() {
        connect(false);
        reader.beginEMVTransaction(1000, details);
        walker.swipe(TRACK1, TRACK2);
        await("card 0010 fallback false");
        assertEquals(List.of("USE_MAG_READER", "card 0010 fallback false"), events);
    }

    @Test
    public void withoutAWalkerThereIsNoChipSale() {
        plug(false);
        reader = new Reader(context, handler, ReaderType.WALKER_READER.value);
        reader.beginEMVTransaction(1000, details);
        // Checked with no idling: the error is reported before beginEMVTransaction returns.
        assertEquals(List.of("error " + CardFlightError.EMV_READER_NOT_CONNECTED.getMessage()), events);
    }
}
