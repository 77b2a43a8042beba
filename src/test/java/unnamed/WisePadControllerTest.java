/*
 * Tests WisePadController as a singleton built around a proxy DeviceListener that records every
 * call as name[args]. It drives the controller over the Bluetooth 2 and 4 links to a reader whose
 * card, battery voltage, protocol and frame damage are set through static BluetoothLink fields.
 * Each test calls a public method and polls with waitFor for the expected record, and the startEmv
 * helper fills answers so that each callback of the EMV dialogue replies to the controller. Unlike
 * SessionTest's version, waitFor here leaves matches in the list, so a test that waits again for
 * the same prefix clears calls first. setUp resets the static state and tearDown disconnects any
 * open link.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The WisePad jobs from the public calls, through the controller, its dispatcher and the frames,
 * to the reader stand-in and back to a recording listener on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WisePadControllerTest {
    private static final String PAN = "4761739001010010";

    /**
     * Synchronized for records added from the listener's thread while waitFor scans under the
     * list's lock; the amounts test compares it whole with an expected List.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Consumer<Object[]>> answers = new HashMap<String, Consumer<Object[]>>();
    private WisePadController pad;

    @Before
    public void setUp() {
        WisePadController.instance = null;
        BluetoothLink.card = null;
        BluetoothLink.batteryVolts = 3.9;
        BluetoothLink.newProtocol = false;
        DeviceListener listener = (DeviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { DeviceListener.class }, (proxy, method, args) -> {
                    // Object methods are answered here rather than recorded: equals by identity,
                    // hashCode 0 and toString "listener". Returning null for hashCode or equals
                    // would throw NullPointerException, since their results are primitive.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
                    }
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    Consumer<Object[]> answer = answers.get(method.getName());
                    if (answer != null) {
                        answer.accept(args);
                    }
                    return null;
                });
        pad = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() {
        // Tests that never connect leave the state NONE, so disconnect is only called when a link
        // is open.
        if (WisePadController.getState() != ConnectionType.NONE) {
            pad.disconnect();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a call starting with this text was recorded, within 5 s. */
    private String waitFor(String call) throws InterruptedException {
        // Each pass idles the main looper, then returns the first record starting with the text
        // without removing it. A later wait for the same prefix matches that old record again, so
        // repeated waits must clear calls first or check a prefix that occurs once.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (String c : calls) {
                    if (c.startsWith(call)) {
                        return c;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + call + " in " + calls);
    }

    private void connect() throws InterruptedException {
        // Both arguments are null; a finished connect is reported as onBluetoothDevice.
        pad.connectBtV2(null, null);
        waitFor("onBluetoothDevice");
    }

    @Test
    public void bluetooth2ConnectsOnceAndDisconnects() throws Exception {
        // Before any link is open, a request fails with COMM_LINK_UNINITIALIZED.
        pad.getDeviceInfo();
        waitFor("onFailure[COMM_LINK_UNINITIALIZED");
        connect();
        assertEquals(ConnectionType.BLUETOOTH_2, WisePadController.getState());
        // On an open Bluetooth 2 link, a second Bluetooth 2 connect fails with
        // BTV2_ALREADY_STARTED and a Bluetooth 4 connect fails with
        // INVALID_FUNCTION_IN_CURRENT_MODE.
        pad.connectBtV2(null, null);
        waitFor("onFailure[BTV2_ALREADY_STARTED");
        pad.connectBtV4(null, null, new PipedBuffer(), null);
        waitFor("onFailure[INVALID_FUNCTION_IN_CURRENT_MODE");
        pad.disconnect();
        assertEquals(ConnectionType.NONE, WisePadController.getState());
    }

    @Test
    public void bluetooth4NeedsTheLowEnergyFeature() throws Exception {
        // Until the low energy feature is set on the package manager, the first attempt is
        // expected to fail with BTV4_NOT_SUPPORTED and leave the state NONE.
        pad.connectBtV4(null, null, new PipedBuffer(), null);
        waitFor("onFailure[BTV4_NOT_SUPPORTED");
        assertEquals(ConnectionType.NONE, WisePadController.getState());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        pad.connectBtV4(null, null, new PipedBuffer(), null);
        waitFor("onBluetoothDevice");
        assertEquals(ConnectionType.BLUETOOTH_4, WisePadController.getState());
    }

    @Test
    public void deviceInfoGivesTheBatteryFromTheReadersVoltage() throws Exception {
        // The test expects 3.95 V to come back both as batteryLevel and as batteryPercentage 85.
        BluetoothLink.batteryVolts = 3.95;
        connect();
        pad.getDeviceInfo();
        String params = waitFor("onParams");
        assertTrue(params, params.contains("batteryLevel=3.95"));
        assertTrue(params, params.contains("batteryPercentage=85"));
        assertTrue(params, params.contains("firmwareVersion=3.56"));
        assertTrue(params, params.contains("isSupportedTrack3=true"));
    }

    @Test
    public void checkCardReadsASwipeAndCancelsOnlyWhileWaiting() throws Exception {
        connect();
        // The card is placed before checkCard so the read finds it; the result keeps the first six
        // and last four digits of PAN and masks the six between them.
        BluetoothLink.swipeCard(PAN, "2812", "DOE/JANE");
        pad.checkCard();
        waitFor("onCardInfo[SWIPE_OR_INSERT]");
        String result = waitFor("onDataResult[MCR");
        assertTrue(result, result.contains("maskedPAN=476173******0010"));
        assertTrue(result, result.contains("cardholderName=DOE/JANE"));
        assertTrue(result, result.contains("expiryDate=2812"));

        // With no card the read keeps waiting; calls is cleared so the onCardInfo wait matches
        // this read rather than the first one, since waitFor keeps old records.
        BluetoothLink.card = null;
        calls.clear();
        pad.checkCard();
        waitFor("onCardInfo");
        // The first cancel stops a waiting read and reports true; the second finds nothing to
        // cancel and reports false.
        pad.cancelCheckCard();
        waitFor("onStatusChanged[true]");
        pad.cancelCheckCard();
        waitFor("onStatusChanged[false]");
    }

    /** Starts EMV with a chip card in the reader and answers every request of it as an app does. */
    private void startEmv(Hashtable options, int application, boolean confirm, String... applications) {
        // Answers are in place before pad.startEmv, and each is looked up when its callback
        // arrives. onList selects the given index, onDisconnected reports server connectivity,
        // onInfo returns an online result and onStop gives the final confirmation.
        BluetoothLink.insertCard(PAN, "2812", "DOE/JANE", applications);
        answers.put("onReady", a -> pad.sendTerminalTime("261212093000"));
        answers.put("onConnected", a -> assertTrue(pad.setAmount("12.50", "0", "840", TransactionType3.GOODS, null)));
        answers.put("onList", a -> pad.selectApplication(application));
        answers.put("onLog", a -> pad.sendVerifyIdResult(true));
        answers.put("onDisconnected", a -> pad.sendServerConnectivity(true));
        answers.put("onInfo", a -> pad.sendOnlineProcessResult("8A023030"));
        answers.put("onStop", a -> pad.sendFinalConfirmResult(confirm));
        pad.startEmv(options);
    }

    @Test
    public void emvTransactionIsApprovedOnlineForTheAmountSet() throws Exception {
        connect();
        // Index 1 picks VISA DEBIT, the second of the two applications.
        startEmv(new Hashtable(), 1, true, "VISA CREDIT", "VISA DEBIT");
        assertEquals("onList[[VISA CREDIT, VISA DEBIT]]", waitFor("onList"));
        // The online request is expected to carry the amount 12.50 and currency 840 given in the
        // onConnected answer.
        String online = waitFor("onInfo");
        assertTrue(online, online.contains("9F0206000000001250"));
        assertTrue(online, online.contains("5F2A020840"));
        waitFor("onEmvResult[APPROVED]");
        assertTrue(waitFor("onMessage").contains("9F270140"));
        // These records all arrived during the transaction; since waitFor leaves records in place,
        // their order is not checked.
        for (String call : new String[] { "onStateChanged[ENTER_PIN]", "onInputSource[KEYPAD]", "onPinResult[ENTERED", "onStart", "onLog[5F2008444F452F4A414E45]" }) {
            waitFor(call);
        }
    }

    @Test
    public void emvWithoutFinalConfirmGivesReversalData() throws Exception {
        connect();
        // No applications are listed and confirm is false, so onStop is answered with a refusal;
        // onError is then expected to carry data and the result to be TERMINATED.
        startEmv(new Hashtable(), 0, false);
        assertTrue(waitFor("onError").contains("9F270100"));
        waitFor("onEmvResult[TERMINATED]");
    }

    @Test
    public void noServerConnectivityDeclinesWithoutGoingOnline() throws Exception {
        connect();
        startEmv(new Hashtable(), 0, true);
        // answers is read at each callback, so this later entry replaces startEmv's and reports no
        // connectivity. The test then expects DECLINED with no onInfo, the online step, recorded.
        answers.put("onDisconnected", a -> pad.sendServerConnectivity(false));
        waitFor("onEmvResult[DECLINED]");
        assertFalse(calls.toString(), calls.toString().contains("onInfo"));
    }

    @Test
    public void selectionOutOfRangeCancelsTheTransaction() throws Exception {
        connect();
        // Index 2 is past the last of the two applications, which are 0 and 1.
        startEmv(new Hashtable(), 2, true, "VISA CREDIT", "VISA DEBIT");
        waitFor("onFailure[INPUT_OUT_OF_RANGE");
        waitFor("onEmvResult[CANCEL]");
    }

    @Test
    public void emvCardNumberIsMasked() throws Exception {
        connect();
        // With no card in the reader, the number is not available.
        pad.getEmvCardNumber();
        waitFor("onFailure[CMD_NOT_AVAILABLE");
        BluetoothLink.insertCard(PAN, "2812", "DOE/JANE");
        pad.getEmvCardNumber();
        assertEquals("onWarning[476173XXXXXX0010]", waitFor("onWarning"));
    }

    @Test
    public void encryptDataSendsChunksAndReturnsKsnAndData() throws Exception {
        connect();
        // 17 hex digits, an odd count, are expected to be refused with INPUT_INVALID.
        pad.encryptData("0123456789ABCDEF0");
        waitFor("onFailure[INPUT_INVALID");
        StringBuilder data = new StringBuilder();
        // 32 × 16 = 512 hex digits.
        for (int i = 0; i < 32; i++) {
            data.append("0123456789ABCDEF");
        }
        // 256 bytes: two chunks over Bluetooth 2
        pad.encryptData(data.toString());
        String config = waitFor("onConfig[true");
        assertTrue(config, config.contains("ksn=" + BluetoothLink.ksn));
        String encData = config.replaceAll(".*encData=([0-9A-F]*).*", "$1");
        // 512 hex digits again: the encrypted data has the input's length but differs from it.
        assertEquals(512, encData.length());
        assertFalse(encData.equals(data.toString()));
    }

    @Test
    public void lowBatteryAndTimeoutAreReported() throws Exception {
        connect();
        // The test expects 3.45 V to be reported as LOW and 3.3 V as CRITICALLY_LOW.
        BluetoothLink.batteryVolts = 3.45;
        pad.getDeviceInfo();
        waitFor("onKeyEvent[LOW]");
        BluetoothLink.batteryVolts = 3.3;
        pad.getDeviceInfo();
        waitFor("onKeyEvent[CRITICALLY_LOW]");

        Hashtable options = new Hashtable();
        // The amount timeout is set to 1 and the onConnected answer is removed, so no amount is
        // ever set and the transaction is expected to fail with TIMEOUT.
        options.put("setAmountTimeout", Integer.valueOf(1));
        startEmv(options, 0, true);
        answers.remove("onConnected");
        waitFor("onConnected");
        waitFor("onFailure[TIMEOUT");
    }

    @Test
    public void aReaderOnTheNewerProtocolMakesTheLinkBusyThenClosesIt() throws Exception {
        BluetoothLink.newProtocol = true;
        // Instead of waiting for onBluetoothDevice, the test polls for up to 5 s for the link's
        // active flag to clear, then expects checkCard to be refused with DEVICE_BUSY.
        pad.connectBtV2(null, null);
        long deadline = System.currentTimeMillis() + 5000;
        while (WisePadController.bluetoothLink.active && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        pad.checkCard();
        waitFor("onFailure[DEVICE_BUSY");
        // the reset task closes the link
        for (deadline = System.currentTimeMillis() + 5000; WisePadController.getState() != ConnectionType.NONE && System.currentTimeMillis() < deadline; ) {
            // The main looper is idled on each pass so whatever the controller posts there runs
            // before the state is read again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ConnectionType.NONE, WisePadController.getState());
    }

    @Test
    public void amountsOutsideTheCurrencyRulesAreRefused() {
        // No link is needed, since each call is refused and returns false. 12.345 has three
        // decimals (INPUT_INVALID_FORMAT), currency 999 is refused (INPUT_INVALID), a nonzero
        // cashback gives CASHBACK_NOT_SUPPORTED and a four-element array of nulls gives
        // INPUT_INVALID.
        assertFalse(pad.setAmount("12.345", "0", "840", TransactionType3.GOODS, null));
        assertFalse(pad.setAmount("12", "0", "999", TransactionType3.GOODS, null));
        assertFalse(pad.setAmount("12", "1", "840", TransactionType3.GOODS, null));
        assertFalse(pad.setAmount("12", "0", "840", TransactionType3.GOODS, new CurrencyCharacter[4]));
        // One idle delivers the four failures, which must arrive in call order and be the only
        // records.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onFailure[INPUT_INVALID_FORMAT, ]", "onFailure[INPUT_INVALID, ]",
                "onFailure[CASHBACK_NOT_SUPPORTED, ]", "onFailure[INPUT_INVALID, ]"), calls);
    }

    @Test
    public void aRejectedFrameIsSentAgainAndReportedOnce() throws Exception {
        connect();
        // damageNext spoils the next frame; the frame is expected to be sent again and onParams
        // reported once.
        BluetoothLink.damageNext = true;
        pad.getDeviceInfo();
        waitFor("onParams");
        // The pause and idle give a duplicate onParams time to arrive before the records are
        // counted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.stream().filter(c -> c.startsWith("onParams")).count());
    }
}
