/*
 * Robolectric tests that drive DeviceFacade against an AudioJackReader plugged in for each test,
 * and check the order and arguments of the listener calls. Every listener call lands in the calls
 * list, from whatever thread makes it. await polls that list while idling the main looper, and
 * takes out the first match so the same event can be awaited again. Headset broadcasts play the
 * part of plugging in the jack, while reader methods such as swipe, insert, setBattery and
 * garbleNext shape what the device answers. The tests cover the link, device info and battery,
 * card checks, key lists, EMV transactions, encryption, auto-config and error paths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio reader jobs from the DeviceFacade call through the controller, its tasks, the packet
 * layer and the stand-in reader back to a listener that records every call.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFacadeTest {

    /**
     * Magnetic track strings whose fields the card check is expected to split out.
     */
    private static final String TRACK1 = "%B4761739001010010^DOE/JANE^25122011000?";
    private static final String TRACK2 = ";4761739001010010=25122011000?";

    /**
     * Each entry holds a listener method name and its argument array; the list is guarded by its
     * own lock because listener calls may come from reader threads.
     */
    private final List<Object[]> calls = new ArrayList<Object[]>();
    private AudioJackReader reader;
    private DeviceFacade facade;

    @Before
    public void setUp() {
        // plugIn here is paired with unplug in tearDown.
        reader = AudioJackReader.plugIn();
        // A dynamic proxy implements every AudioReaderListener method at once, recording each call
        // and returning null.
        AudioReaderListener listener = (AudioReaderListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AudioReaderListener.class}, (proxy, method, args) -> {
                    synchronized (calls) {
                        calls.add(new Object[]{method.getName(), args});
                    }
                    return null;
                });
        facade = DeviceFacade.getInstance(RuntimeEnvironment.getApplication(), listener);
        headset(1);
        // stopTest lets commands reach the reader, as linkFollowsHeadsetAndAudioStart shows by
        // toggling it.
        facade.stopTest();
    }

    @After
    public void tearDown() {
        facade.close();
        AudioJackReader.unplug();
    }

    /**
     * Sends the plug broadcast with a microphone and idles the main looper so receivers run before
     * this returns; the tests pass 1 for plugged and 0 for unplugged.
     */
    private void headset(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", state).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the arguments of the first call of this listener method not taken yet; fails after 6 s
    private Object[] await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            // Idling on each round runs callbacks posted to the main thread, which may be what
            // delivers the listener call.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (Object[] call : calls) {
                    if (call[0].equals(method)) {
                        // Removing only the matched entry lets a later await of the same method
                        // find the next call, and returning at once keeps the loop from going on
                        // over the changed list.
                        calls.remove(call);
                        // A call with no arguments records null, which is given back as an empty
                        // array.
                        return call[1] == null ? new Object[0] : (Object[]) call[1];
                    }
                }
            }
            Thread.sleep(10);
        }
        // The message lists the calls still waiting, to show what arrived instead.
        throw new AssertionError("no " + method + " in " + names());
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<Object>();
        synchronized (calls) {
            for (Object[] call : calls) {
                names.add(call[0]);
            }
        }
        return names;
    }

    private void forget() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /**
     * The first argument of the next onError2, which is its error code.
     */
    private Object error() throws InterruptedException {
        return await("onError2")[0];
    }

    @Test
    public void linkFollowsHeadsetAndAudioStart() throws Exception {
        // Plugging in during setUp has already produced this event.
        await("onDevicePlugged");
        assertTrue(facade.isReady());
        headset(0);
        await("onDeviceUnplugged");
        assertFalse(facade.isReady());
        facade.startSwipe();
        // Without a device, a command reports onNoDeviceDetected rather than an error.
        await("onNoDeviceDetected");

        headset(1);
        facade.startTest();
        facade.startSwipe();
        // While startTest is in effect, a command fails with COMM_LINK_UNINITIALIZED until
        // stopTest is called.
        assertEquals(ErrorCode2.COMM_LINK_UNINITIALIZED, error());
        facade.stopTest();
        facade.startSwipe();
        await("onReturnDeviceInfo");
    }

    @Test
    public void deviceInfoGivesBatteryFromVoltage() throws Exception {
        facade.startSwipe();
        Hashtable info = (Hashtable) await("onReturnDeviceInfo")[0];
        // Battery level and percentage come back as strings.
        assertEquals("3.7", info.get("batteryLevel"));
        assertEquals("42", info.get("batteryPercentage"));
        assertEquals("9.1.a", info.get("firmwareVersion"));
        assertEquals("true", info.get("isSupportedNfc"));
        assertEquals("FFFF015A3C71E9000000", info.get("pinKsn"));
    }

    @Test
    public void batteryLowStatusesReachListener() throws Exception {
        // 3450 is reported as LOW, and the 3300 below as CRITICALLY_LOW.
        reader.setBattery(3450);
        facade.startSwipe();
        assertEquals(BatteryLevel.LOW, await("onBatteryLow2")[0]);
        // The device info still follows the low-battery warning.
        await("onReturnDeviceInfo");
        // forget drops the first run's calls, so the second warning cannot be mistaken for the
        // first.
        forget();
        reader.setBattery(3300);
        facade.stopTransaction();
        assertEquals(BatteryLevel.CRITICALLY_LOW, await("onBatteryLow2")[0]);
    }

    @Test
    public void checkCardReportsSwipeBadSwipeNoCardChipAndCancel() throws Exception {
        facade.startPinEntry();
        assertEquals(CardEntryMode.SWIPE_OR_INSERT, await("onWaitingForCard2")[0]);
        reader.swipe(TRACK1, TRACK2);
        Object[] result = await("onReturnCheckCardResult2");
        assertEquals(CardReadStatus.MCR, result[0]);
        Hashtable card = (Hashtable) result[1];
        // The PAN keeps its first six and last four digits, with the middle masked.
        assertEquals("476173******0010", card.get("maskedPAN"));
        assertEquals("2512", card.get("expiryDate"));
        assertEquals("201", card.get("serviceCode"));
        assertEquals("DOE/JANE", card.get("cardholderName"));
        // The encrypted track 2 is hex, two characters for each character of the track string.
        assertEquals(TRACK2.length() * 2, ((String) card.get("encTrack2")).length());
        assertEquals("FFFF025A3C71E9000001", card.get("ksn"));

        facade.startPinEntry();
        reader.swipe(null, ";47617390=25?");
        // A track 2 too short to hold a full number, with no track 1, gives BAD_SWIPE.
        assertEquals(CardReadStatus.BAD_SWIPE, await("onReturnCheckCardResult2")[0]);

        Hashtable params = new Hashtable();
        params.put("checkCardTimeout", "1");
        facade.setConfig(params);
        // A one-second checkCardTimeout with nothing swiped ends the check with NONE.
        assertEquals(CardReadStatus.NONE, await("onReturnCheckCardResult2")[0]);

        forget();
        facade.startPinEntry();
        await("onWaitingForCard2");
        facade.stopPinEntry();
        // Stopping a waiting check is reported through onReturnEncryptPinFailed with true.
        assertEquals(true, await("onReturnEncryptPinFailed")[0]);
        reader.insert("4761739001010010", "2512", "VISA");
        facade.startPinEntry();
        // An inserted chip card gives ICC.
        assertEquals(CardReadStatus.ICC, await("onReturnCheckCardResult2")[0]);
    }

    @Test
    public void ksnComesBack() throws Exception {
        facade.stopTransaction();
        Hashtable ksn = (Hashtable) await("onReturnKsn")[0];
        assertEquals("FFFF025A3C71E9000000", ksn.get("trackKsn"));
        assertEquals("FFFF035A3C71E9000000", ksn.get("emvKsn"));
        assertEquals(24, ((String) ksn.get("uid")).length());
    }

    @Test
    public void capkListAndDetailGiveEveryHeldKey() throws Exception {
        facade.stopSwipe();
        List keys = (List) await("onReturnCapkList")[0];
        assertEquals(3, keys.size());
        assertEquals("A000000004", ((CapkItem) keys.get(1)).rid);
        assertEquals("F1", ((CapkItem) keys.get(1)).index);
        // The location taken from the list selects the key whose detail comes back.
        facade.setPin(((CapkItem) keys.get(1)).location);
        CapkItem key = (CapkItem) await("onReturnCapkDetail")[0];
        assertEquals("02", key.location);
        // A modulus of 256 hex characters is 128 bytes.
        assertEquals(256, key.modulus.length());
        assertEquals("03", key.df824e);
    }

    @Test
    public void emvTransactionRunsToApproval() throws Exception {
        reader.insert("4761739001010010", "2512", "VISA CREDIT", "VISA DEBIT");
        facade.startTransaction();
        // The EMV card number keeps six leading and four trailing digits, masked with X rather
        // than *.
        assertEquals("476173XXXXXX0010", await("onReturnEmvCardNumber")[0]);
        // verifyPin returns true when the amount, cashback, currency and type all pass their
        // checks.
        assertTrue(facade.verifyPin("12.50", "0", "840", TransactionType.GOODS));
        facade.setListener(StartMode3.START);
        assertEquals(ActionResult.SUCCESS, await("onReturnDeprecatedResult")[0]);
        ArrayList apps = (ArrayList) await("onRequestSelectApplication")[0];
        assertEquals("VISA DEBIT", apps.get(1));
        // With two applications on the card, the reader asks for a choice, and setTimeout(1)
        // answers it here.
        facade.setTimeout(1);
        await("onRequestTerminalTime");
        // The terminal time string answers onRequestTerminalTime, and its first six digits
        // reappear as the date in the online data.
        facade.setCurrency("261231235959");
        await("onRequestFinalConfirm");
        facade.setForceOnline(true);
        await("onRequestCheckServerConnectivity");
        facade.setBypass(true);
        String online = (String) await("onRequestOnlineProcess")[0];
        // The online data starts with the amount 12.50 as the twelve digits 000000001250, the
        // currency 840 as 0840 and the date 261231, each behind its tag and length.
        assertTrue(online, online.startsWith("9F0206000000001250" + "5F2A020840" + "9A03261231"));
        // The host answer passed in here must appear in the batch data before the approval.
        facade.setKeyData("8A023030");
        assertTrue(((String) await("onReturnBatchData")[0]).contains("8A023030"));
        assertEquals(EmvResult3.APPROVED, await("onReturnTransactionResult2")[0]);
    }

    @Test
    public void emvTransactionDeclinesOrReversesAndChecksInput() throws Exception {
        // Three decimal places make "12.505" an invalid format.
        assertFalse(facade.verifyPin("12.505", "0", "840", TransactionType.GOODS));
        assertEquals(ErrorCode2.INPUT_INVALID_FORMAT, error());
        // A nonzero cashback is refused with CASHBACK_NOT_SUPPORTED.
        assertFalse(facade.verifyPin("5", "1", "840", TransactionType.GOODS));
        assertEquals(ErrorCode2.CASHBACK_NOT_SUPPORTED, error());

        facade.setListener(StartMode3.START);
        // Starting with no inserted card reports FAIL.
        assertEquals(ActionResult.FAIL, await("onReturnDeprecatedResult")[0]);
        reader.insert("4761739001010010", "2512", "VISA");
        // One pass answers the online request with a host response, and the other passes null,
        // which ends in a reversal.
        for (String answer : new String[]{"8A023035", null}) {
            facade.setListener(StartMode3.START);
            await("onRequestSetAmount");
            // No amount was given before the start, so the reader asks for one and verifyPin
            // supplies it.
            facade.verifyPin("250", "0", "840", TransactionType.GOODS);
            await("onRequestTerminalTime");
            facade.setCurrency("261231235959");
            // The single-application card raises onRequestVerifyId here, which setDebug(true)
            // answers.
            await("onRequestVerifyId");
            facade.setDebug(true);
            await("onRequestFinalConfirm");
            facade.setForceOnline(true);
            await("onRequestCheckServerConnectivity");
            facade.setBypass(true);
            await("onRequestOnlineProcess");
            facade.setKeyData(answer);
            if (answer != null) {
                assertTrue(((String) await("onReturnBatchData")[0]).contains(answer));
                assertEquals(EmvResult3.DECLINED, await("onReturnTransactionResult2")[0]);
            } else {
                // The reversal data starts with the amount 250 as 000000025000, which puts it in
                // hundredths.
                assertTrue(((String) await("onReturnReversalData")[0]).startsWith("9F0206000000025000"));
                assertEquals(EmvResult3.TERMINATED, await("onReturnTransactionResult2")[0]);
            }
        }
    }

    @Test
    public void tableAmountThatFailsItsCheckIsNotKeptForTheNextStart() throws Exception {
        reader.insert("4761739001010010", "2512", "VISA");
        Hashtable table = new Hashtable();
        table.put("amount", "0");
        table.put("cashbackAmount", "0");
        table.put("currencyCode", "840");
        table.put("transactionType", TransactionType.GOODS);
        // An amount of "0" fails its check with INPUT_INVALID.
        facade.setTags(table);
        assertEquals(ErrorCode2.INPUT_INVALID, error());
        // a start without amount fields asks the reader for the amount
        facade.setTags(new Hashtable());
        await("onRequestSetAmount");
    }

    @Test
    public void encryptDataSendsEveryBlock() throws Exception {
        StringBuilder data = new StringBuilder();
        // 504 bytes of hex, each byte holding the low eight bits of its index, so the string is
        // 1008 characters long.
        for (int i = 0; i < 504; i++) {
            data.append(String.format("%02X", i & 0xff));
        }
        facade.setAmount(data.toString());
        Object[] result = await("onReturnEncryptDataResult");
        assertEquals(true, result[0]);
        Hashtable table = (Hashtable) result[1];
        assertEquals("FFFF025A3C71E9000001", table.get("ksn"));
        // The encrypted data is as long as the input.
        assertEquals(1008, ((String) table.get("encData")).length());
        // The reader received command 0x42 three times, once for each block.
        assertEquals(3, reader.heardCount(0x42));

        facade.setAmount("0102");
        // A two-byte input is refused with INPUT_INVALID.
        assertEquals(ErrorCode2.INPUT_INVALID, error());
    }

    @Test
    public void autoConfigRunsStopsAndApplies() throws Exception {
        facade.resetDevice();
        await("onAutoConfigProgressUpdate2");
        Object[] done = await("onAutoConfigCompleted");
        assertEquals(true, done[0]);
        // The completion carries the settings as a comma-joined string.
        assertEquals("0,true,0", done[1]);

        facade.setTerminalId("2,true,3");
        long end = System.currentTimeMillis() + 2000;
        // The settings are applied off the test thread, so the global is polled for up to 2 s.
        while (ReaderGlobals.volumeOffset != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(2, ReaderGlobals.volumeMode);
        assertEquals(3, ReaderGlobals.volumeOffset);

        AudioJackReader.unplug();
        // With the reader unplugged, auto-config gets no answer; the 300 ms sleep lets it start.
        facade.resetDevice();
        Thread.sleep(300);
        facade.startSwipe();
        // A command sent while auto-config runs is refused as busy.
        assertEquals(ErrorCode2.DEVICE_BUSY, error());
        facade.startPrint();
        assertEquals(DeviceStatus.INTERRUPTED, await("onAutoConfigError2")[0]);
        // The interrupted run leaves the applied volume mode in place.
        assertEquals(2, ReaderGlobals.volumeMode);
    }

    @Test
    public void silentReaderGivesBusyThenTimeout() throws Exception {
        AudioJackReader.unplug();
        facade.startSwipe();
        Thread.sleep(100);
        facade.stopTransaction();
        // The second command is refused as busy before the first one times out, so the two errors
        // arrive in this order.
        assertEquals(ErrorCode2.DEVICE_BUSY, error());
        assertEquals(ErrorCode2.TIMEOUT, error());
    }

    @Test
    public void nakGivesResendAndUnofferedCommandGivesNotAvailable() throws Exception {
        // garbleNext spoils the reader's next answer, which makes the facade resend.
        reader.garbleNext();
        facade.startSwipe();
        await("onReturnDeviceInfo");
        // Command 0x50 was heard twice: the first send and its resend.
        assertEquals(2, reader.heardCount(0x50));
        facade.setCardConfig(Decision.APPROVED);
        // A command the device does not offer fails with CMD_NOT_AVAILABLE.
        assertEquals(ErrorCode2.CMD_NOT_AVAILABLE, error());
    }
}
