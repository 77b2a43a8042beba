/*
 * Drives the audio-jack Reader under Robolectric. Sticky plug broadcasts stand for the headset
 * jack, and static hooks in AudioJackReader, AutoConfigHandler and ReaderDevice decide which
 * device answers. Each test picks the device that answers and builds a Reader with the recording
 * handlers. It then advances the main looper in small steps, with short real sleeps for worker
 * threads, and asserts on the ordered text of the callbacks. Static state outlives a test, so
 * setUp clears it and tearDown destroys the reader and unplugs everything; ReadmeExampleTest
 * reuses releaseReaders for the same cleanup.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import com.ralnenor.interfaces.CardFlightAutoConfigHandler;
import com.ralnenor.interfaces.CardFlightDeviceHandler;

import gateway.ConfigProfileRoute;
import gateway.GatewayStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AudioJackReader;
import unnamed.AutoConfigHandler;
import unnamed.ConfigProfile;
import unnamed.DeviceFacade;
import unnamed.ReaderDevice;
import unnamed.AudioReaderListener;

/**
 * The audio-jack reader jobs from the public Reader calls to the app's handlers, with the Shuttle
 * and Rambler stand-ins on the headset jack.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * Track text swiped in several tests; each successful read of it is expected as the event
     * string beginning "card 1111 12/27".
     */
    static final String CARD = "%B4111111111111111^DOE/JOHN^2712101000000000000?";

    private Context context;
    /**
     * Stays null in tests that never assign it, and tearDown then skips destroy.
     */
    private Reader reader;
    /** Every callback the app gets, in order, as text. */
    private final List<String> events = new ArrayList<>();

    /**
     * Turns each callback into one string so tests can compare whole sequences. The error is read
     * only when a connect fails or no card comes back, so those calls need a non-null error. EMV
     * callbacks record nothing.
     */
    private final CardFlightDeviceHandler deviceHandler = new CardFlightDeviceHandler() {
        public void readerIsAttached() { events.add("attached"); }
        public void readerIsConnected(boolean connected, CardFlightError error) {
            events.add(connected ? "connected" : "not connected: " + error.getMessage());
        }
        public void readerIsDisconnected() { events.add("disconnected"); }
        public void readerCardResponse(Card card, CardFlightError error) {
            events.add(card == null ? "card error: " + error.getMessage()
                    : "card " + card.getLast4() + " " + card.getExpirationMonth() + "/" + card.getExpirationYear()
                    + " " + card.getCardType().getName());
        }
        public void readerBatteryLow() { events.add("battery low"); }
        public void emvErrorResponse(CardFlightError error) { }
        public void emvMessage(CFEMVMessage message) { }
        public void emvAmountRequested() { }
        public void emvRequestApplicationSelection(ArrayList applications) { }
        public void emvCardResponse(String last4, String cardType) { }
        public void emvCardRemoved() { }
        public void emvCardDipped() { }
        public void emvTransactionResult(Charge charge, Boolean signatureRequired, CFEMVMessage message) { }
    };

    /**
     * Records progress as "progress N" so tests can check which percentages were reached.
     */
    private final CardFlightAutoConfigHandler autoConfigHandler = new CardFlightAutoConfigHandler() {
        public void autoConfigProgressUpdate(int progress) { events.add("progress " + progress); }
        public void autoConfigFinished() { events.add("auto-config finished"); }
        public void autoConfigFailed() { events.add("auto-config failed"); }
    };

    /**
     * Static fields can keep values from an earlier test in the same run; a leftover deviceVolume
     * or deviceKsn would make a device answer where silence is expected.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Reader.instance = null;
        AutoConfigHandler.deviceVolume = null;
        ReaderDevice.deviceKsn = null;
    }

    @After
    public void tearDown() {
        releaseReaders(context, reader);
    }

    /** Tears the reader down and takes the stand-in readers off the jack. */
    static void releaseReaders(Context context, Reader reader) {
        // Null in the tear-down test, which reaches its reader only through Reader.getDefault.
        if (reader != null) {
            reader.destroy();
        }
        Reader.tearDown();
        ReaderDevice.deviceKsn = null;
        AudioJackReader.unplug();
        // The proxy listener returns null from every method; it only satisfies getInstance so the
        // instance can be closed.
        DeviceFacade.getInstance(context, (AudioReaderListener) Proxy.newProxyInstance(ReaderJobsTest.class.getClassLoader(),
                new Class[]{AudioReaderListener.class}, (proxy, method, args) -> null)).close();
    }

    private void plug(boolean in) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(in);
        // The broadcast is sticky, so a Reader built later still sees the current jack state.
        // State 1 means plugged and 0 unplugged. idle(0) runs one 50 ms step so the broadcast is
        // delivered before the caller continues.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0).putExtra("microphone", 1));
        idle(0);
    }

    /** Runs the main looper for the given simulated time, giving tasks and timers on real threads a tenth of it. */
    private void idle(long ms) {
        // The bound is inclusive, so idle(500) runs 11 steps: 550 ms of looper time and about 55
        // ms of real sleep; idle(0) still runs one step.
        for (long t = 0; t <= ms; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Idles until the event arrives, for up to 60 s of simulated time and 30 s of real time. */
    private void await(String event) {
        long end = System.currentTimeMillis() + 30000;
        // Keeps going while either limit is unmet, so unless the event arrives it stops only after
        // 120 rounds (120 × 550 ms = 66 s of looper time) and after the 30 s wall-clock deadline.
        for (int i = 0; (i < 120 || System.currentTimeMillis() < end) && !events.contains(event); i++) {
            idle(500);
        }
        // The message lists every event that did arrive, to show what happened instead.
        assertTrue("expected " + event + " in " + events, events.contains(event));
    }

    /**
     * Plugging first means the new Reader sees a headset and starts connecting at once.
     */
    private void connect(int type) {
        plug(true);
        reader = new Reader(context, deviceHandler, type);
        await("connected");
    }

    /** Connects a reader of the type, with a Shuttle or a Rambler at the jack, and starts a swipe. */
    private void swipeReady(ReaderType type) {
        // Only the chosen device gets its hook: deviceVolume lets a Shuttle answer and deviceKsn a
        // Rambler; the other is nulled so it stays silent.
        AutoConfigHandler.deviceVolume = type == ReaderType.SHUTTLE_READER ? 5 : null;
        ReaderDevice.deviceKsn = type == ReaderType.RAMBLER_READER ? "FFFF9876543210E00001" : null;
        connect(type.value);
        reader.beginSwipe();
        // Lets the swipe start on the looper before a test pushes card data.
        idle(500);
    }

    @Test
    public void shuttleConnectsAndReadsASwipedCard() {
        swipeReady(ReaderType.SHUTTLE_READER);
        assertEquals(ReaderType.SHUTTLE_READER.value, reader.getReaderType());
        assertEquals("Shuttle", reader.getReaderPublicName());
        // Shuttle swipes go through AutoConfigHandler, Rambler swipes through ReaderDevice, and
        // Walker swipes through the AudioJackReader handle.
        AutoConfigHandler.swipe(CARD);
        await("card 1111 12/27 Visa");
    }

    @Test
    public void ramblerConnectsReadsASwipedCardAndStopsASwipe() {
        swipeReady(ReaderType.RAMBLER_READER);
        assertEquals("RAMBLER_READER", reader.getReaderName());
        ReaderDevice.swipe(CARD);
        await("card 1111 12/27 Visa");
        // Cleared so the final check sees only what follows StopSwipe: a card swiped after
        // stopping must produce no callback at all, not even an error.
        events.clear();
        reader.beginSwipe();
        idle(500);
        reader.StopSwipe();
        ReaderDevice.swipe(CARD);
        idle(500);
        assertEquals(List.of(), events);
    }

    @Test
    public void walkerConnectsAndReadsASwipedCard() {
        // No deviceVolume or deviceKsn is set, so the plugged-in AudioJackReader is the only
        // device that can answer.
        AudioJackReader walker = AudioJackReader.plugIn();
        connect(ReaderType.WALKER_READER.value);
        assertTrue(Reader.serialNumber.contains("5A3C71E9"));
        reader.beginSwipe();
        idle(500);
        walker.swipe(CARD, ";4111111111111111=27121010000000000000?");
        await("card 1111 12/27 Visa");
    }

    @Test
    public void walkerInfoAndCapkListReachTheRequestHandler() {
        AudioJackReader.plugIn();
        connect(ReaderType.WALKER_READER.value);
        List<String> results = new ArrayList<>();
        // Each result arrives as one string; the loop allows up to 100 rounds of idle(100), 150 ms
        // of looper time each.
        reader.getReaderInfo(results::add);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            idle(100);
        }
        assertTrue(results.toString(), results.size() == 1 && results.get(0).contains("firmwareVersion"));
        // The CAPK request must take the list from one entry to four, so index 1 is its first
        // result.
        reader.getCapkList(results::add);
        for (int i = 0; i < 100 && results.size() < 4; i++) {
            idle(100);
        }
        assertEquals(results.toString(), 4, results.size());
        assertTrue(results.get(1), results.get(1).contains("A000000003"));
    }

    @Test
    public void walkerBatteryLowReachesTheHandler() {
        AudioJackReader walker = AudioJackReader.plugIn();
        connect(ReaderType.WALKER_READER.value);
        walker.setBattery(3450);
        reader.beginSwipe();
        await("battery low");
    }

    @Test
    public void detectionRotatesToTheReaderThatAnswersAndRemembersIt() {
        // Only a Rambler can answer yet a Shuttle is requested, so the connect must move to
        // another type and save the one that answered under LAST_USED_READER_KEY.
        ReaderDevice.deviceKsn = "FFFF9876543210E00001";
        connect(ReaderType.SHUTTLE_READER.value);
        assertEquals(ReaderType.RAMBLER_READER.value, reader.getReaderType());
        assertEquals(ReaderType.RAMBLER_READER.value,
                context.getSharedPreferences("com.cardflight.sdk", 0).getInt("LAST_USED_READER_KEY", 0));
        // Now the Shuttle answers too, and restartReader must connect as a Shuttle although the
        // Rambler is still present.
        AutoConfigHandler.deviceVolume = 5;
        events.clear();
        reader.restartReader(ReaderType.SHUTTLE_READER);
        await("connected");
        assertEquals(ReaderType.SHUTTLE_READER.value, reader.getReaderType());
    }

    @Test
    public void autoDetectionGoesPastTheSilentWalkerToTheShuttle() {
        // No AudioJackReader is plugged in, so the Walker stays silent and the Reader built
        // without a type must end up on the Shuttle.
        AutoConfigHandler.deviceVolume = 5;
        plug(true);
        reader = new Reader(context, deviceHandler);
        await("connected");
        assertEquals(ReaderType.SHUTTLE_READER.value, reader.getReaderType());
    }

    /** Auto-configures a Shuttle that answers from the given volume up (the config file gives 5). */
    private void autoConfigure(int deviceVolume) {
        AutoConfigHandler.deviceVolume = deviceVolume;
        plug(true);
        reader = new Reader(context, deviceHandler, autoConfigHandler, ReaderType.SHUTTLE_READER.value);
        reader.startAutoConfigProcess();
    }

    @Test
    public void shuttleAutoConfigFindsTheVolumeAndTheNextConnectUsesIt() {
        // A volume above the configured 5 forces a search. Progress reaches 80 but not 90, and the
        // later connect emits no "progress 10", so no new search runs.
        autoConfigure(8);
        await("auto-config finished");
        await("connected");
        assertTrue(events.toString(), events.containsAll(List.of("progress 10", "progress 50", "progress 80")));
        assertFalse(events.contains("progress 90"));

        reader.destroy();
        events.clear();
        connect(ReaderType.SHUTTLE_READER.value);
        assertFalse(events.toString(), events.contains("progress 10"));
    }

    @Test
    public void shuttleAutoConfigFailsWhenNoVolumeReachesTheReader() {
        // At 12 the search never reaches the reader: progress runs to 100 and only the failure is
        // reported.
        autoConfigure(12);
        await("auto-config failed");
        assertTrue(events.contains("progress 100"));
        assertFalse(events.contains("connected"));
    }

    /**
     * Starts auto-configuration, then plugs in the jack with no Walker answering: the Walker, the
     * preferred type, is tried with auto-configuration on and its silence starts the probes.
     */
    private void autoConfigureWalker() {
        // The jack starts unplugged so the constructor's own connect finds nothing; the one-second
        // idle lets that settle before auto-configuration starts.
        plug(false);
        reader = new Reader(context, deviceHandler, autoConfigHandler, ReaderType.WALKER_READER.value);
        idle(1000);
        reader.startAutoConfigProcess();
        plug(true);
    }

    @Test
    public void walkerAutoConfigFindsASettingTheReaderAnswersAndConnects() {
        autoConfigureWalker();
        await("progress 16");
        // the reader answers from the next probe on
        AudioJackReader.plugIn();
        await("auto-config finished");
        await("connected");
        // 2 is the walker_compatibility value expected once a probe has succeeded.
        assertEquals(2, context.getSharedPreferences("com.cardflight.sdk", 0).getInt("walker_compatibility", 0));
    }

    @Test
    public void walkerAutoConfigFailsWhenNoSettingIsAnswered() throws Exception {
        autoConfigureWalker();
        // connectAttempts is private and set by reflection to the number of ReaderType values.
        Field attempts = Reader.class.getDeclaredField("connectAttempts");
        attempts.setAccessible(true);
        // the attempts are used up, so the first failure is final
        attempts.setInt(reader, ReaderType.values().length);
        await("auto-config failed");
        assertTrue(events.contains("progress 100"));
        assertFalse(events.contains("connected"));
    }

    @Test
    public void downloadedProfilesAreReadByTheShuttleAndTheWalker() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn();
        try {
            // Sends the library's requests to the local GatewayStandIn. Routes are keyed by the
            // manufacturer and model that Robolectric reports, and each is given the value 2 that
            // shuttle_compatibility is later expected to hold.
            CardFlight.environment = SuperUserMode.CUSTOM;
            APIResource.CUSTOM_API_URL = gateway.url();
            JSONObject settings = new JSONObject();
            for (String key : ("direction_output_wave input_frequency output_frequency read_buffer_size wave_direction __high __low _high"
                    + " _low high_threshold low_threshold device_apm_base min max baud_rate preamble_factor shuttle_channel"
                    + " headset_force_plug use_voice_recognizition volumeLevelAdjust").split(" ")) {
                settings.put(key, 0);
            }
            settings.put("record_buffer_size", 8);
            ConfigProfileRoute.put(Build.MANUFACTURER + " " + Build.MODEL, "shuttle", 2, settings.toString());
            ConfigProfileRoute.put(Build.MANUFACTURER + " " + Build.MODEL, "walker", 2, "2,true,3");
            Reader.loadReaderProfiles(context);
            // Loading finishes asynchronously, so this polls until the Shuttle profile is stored,
            // for at most 100 rounds of idle(100).
            for (int i = 0; i < 100 && context.getSharedPreferences("com.cardflight.sdk", 0).getInt("shuttle_compatibility", 0) != 2; i++) {
                idle(100);
            }
        } finally {
            // The server and routes are removed in finally so a failed download leaves nothing for
            // later tests.
            gateway.stop();
            ConfigProfileRoute.clear();
        }
        // The Shuttle answers only at volume 8, which only the downloaded profile gives.
        AutoConfigHandler.deviceVolume = 8;
        connect(ReaderType.SHUTTLE_READER.value);
        // The Walker applies the downloaded settings, and so records its link as configured (2).
        AudioJackReader.plugIn();
        events.clear();
        reader.restartReader(ReaderType.WALKER_READER);
        await("connected");
        assertEquals(2, context.getSharedPreferences("com.cardflight.sdk", 0).getInt("walker_compatibility", 0));
    }

    @Test
    public void handlersSetOnABuiltReaderGetItsEvents() {
        plug(false);
        // Built with a null device handler. The chained setters must return the same Reader, and
        // the disconnected event must reach the handler set afterwards.
        reader = new Reader(context, null, ReaderType.SHUTTLE_READER.value);
        assertEquals(reader, reader.setDeviceHandler(deviceHandler).setAutoConfigHandler(autoConfigHandler));
        assertTrue(reader.hasAutoConfigHandler());
        idle(3000);
        assertTrue(events.contains("disconnected"));
    }

    @Test
    public void readingAStoredShuttleProfileClosesItsDatabase() throws Exception {
        context.getSharedPreferences("com.cardflight.sdk", 0).edit().putInt("shuttle_compatibility", 2).commit();
        // getActiveDatabases is a private static method of SQLiteDatabase, invoked with a null
        // receiver. The list taken before ConfigProfile is built is the baseline.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        List<SQLiteDatabase> before = (List<SQLiteDatabase>) active.invoke(null);
        new ConfigProfile(context);
        for (SQLiteDatabase database : (List<SQLiteDatabase>) active.invoke(null)) {
            // Fails only for a database that is new since the baseline and still open.
            assertFalse(database.getPath(), !before.contains(database) && database.isOpen());
        }
    }

    @Test
    public void noHeadsetMeansNoReader() {
        plug(false);
        events.clear();
        reader = new Reader(context, deviceHandler, ReaderType.SHUTTLE_READER.value);
        idle(3000);
        assertTrue(events.contains("disconnected"));
        assertFalse(events.toString(), events.contains("attached") || events.contains("connected"));
    }

    @Test
    public void aReaderThatNeverAnswersIsNotSupported() throws Exception {
        // No hook is set, so nothing answers. readerTimeout is private and shortened to 2000 after
        // construction, and a second plug broadcast is sent after that change.
        Field timeout = Reader.class.getDeclaredField("readerTimeout");
        plug(true);
        reader = new Reader(context, deviceHandler, ReaderType.SHUTTLE_READER.value);
        timeout.setAccessible(true);
        timeout.setInt(reader, 2000);
        plug(true);
        await("not connected: " + CardFlightError.DEVICE_NOT_SUPPORTED.getMessage());
        assertTrue(events.contains("attached"));
    }

    @Test
    public void withoutRotationATimeoutIsReported() {
        plug(true);
        // The fifth argument is true. With nothing answering, the failure must arrive as a card
        // error carrying DEVICE_TIMEOUT and never as a connect.
        reader = new Reader(context, deviceHandler, autoConfigHandler, ReaderType.SHUTTLE_READER.value, true);
        await("card error: " + CardFlightError.DEVICE_TIMEOUT.getMessage());
        assertFalse(events.contains("connected"));
    }

    @Test
    public void aBadSwipeIsASwipeError() {
        swipeReady(ReaderType.SHUTTLE_READER);
        // A truncated copy of the track text must give SWIPE_ERROR rather than a card.
        AutoConfigHandler.swipe("%B41^");
        await("card error: " + CardFlightError.SWIPE_ERROR.getMessage());
    }

    @Test
    public void theSwipeTimeoutSetEndsTheWait() {
        swipeReady(ReaderType.RAMBLER_READER);
        // Stops the swipe that swipeReady started, so the new timeout applies to a fresh
        // beginSwipe; the checks below treat 5 as seconds.
        reader.StopSwipe();
        reader.setSwipeTimeoutDuration(5);
        reader.beginSwipe();
        // idle(4000) is 4050 ms, short of 5 s; the idle(2000) that follows brings the total to
        // 6150 ms, past it.
        idle(4000);
        assertFalse(events.contains("card error: " + CardFlightError.SWIPE_TIMEOUT.getMessage()));
        idle(2000);
        assertTrue(events.toString(), events.contains("card error: " + CardFlightError.SWIPE_TIMEOUT.getMessage()));
        ReaderDevice.swipe(CARD);
        idle(500);
        assertFalse(events.contains("card 1111 12/27 Visa"));

        // A card swiped in time ends the countdown with the swipe.
        reader.beginSwipe();
        idle(500);
        events.clear();
        ReaderDevice.swipe(CARD);
        // 6050 ms passes the point where the 5 s timeout would fire; the list must hold only the
        // card, so a completed swipe gets no timeout error.
        idle(6000);
        assertEquals(List.of("card 1111 12/27 Visa"), events);
    }

    @Test
    public void unplugMidSwipeDisconnectsAndDropsTheSwipe() {
        swipeReady(ReaderType.SHUTTLE_READER);
        plug(false);
        await("disconnected");
        // Fed after the disconnect, this card must not be delivered.
        AutoConfigHandler.swipe(CARD);
        idle(1000);
        assertFalse(events.toString(), events.contains("card 1111 12/27 Visa"));
    }

    @Test
    public void tearDownReportsTheDisconnectAndStopsFollowingTheJack() {
        ReaderDevice.deviceKsn = "FFFF9876543210E00001";
        plug(true);
        // This reader is never stored in the field, so Reader.tearDown ends it here and @After
        // does only the static cleanup.
        Reader.getDefault(context).setDeviceHandler(deviceHandler);
        await("connected");
        Reader.tearDown();
        // Read with no idling in between, so the disconnect must be reported during tearDown
        // itself.
        assertEquals("disconnected", events.get(events.size() - 1));
        events.clear();
        plug(false);
        plug(true);
        idle(5000);
        // After tearDown, unplugging and replugging over about 5 s of looper time must produce no
        // event.
        assertEquals(List.of(), events);
    }
}
