/*
 * Drives a Session through Robolectric over its Bluetooth and audio connections and checks what
 * reaches its DeviceListener2, which a dynamic proxy records as text such as
 * onSwipeMode[SWIPE_OR_INSERT]. Each test sets up the reader side through the static BluetoothLink
 * and AudioJackReader hooks and issues a Session request. It then polls with waitFor until a
 * record with the expected prefix arrives. Entries in answers let a callback reply to the session
 * from inside the proxy, which is how answerEmv carries an EMV dialogue to its end. setUp resets
 * static state before each test, and tearDown closes the session and the shared Session.facade
 * after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
 * Session's requests through WisePadController (Bluetooth) or DeviceFacade (audio) to the reader
 * stand-ins, and their answers back through SessionCallback / AudioSessionCallback and the Session
 * jobs to a recording DeviceListener2.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
   /**
    * Card number used for every swipe and insert; the masked form asserted later keeps its first
    * six and last four digits.
    */
   private static final String PAN = "4761739001010010";

   /**
    * Synchronized because records may be added from whichever thread runs the listener while
    * waitFor scans; iterating such a list needs its lock, which waitFor takes.
    */
   private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
   /**
    * Keyed by callback method name; an entry runs inside the proxy just after the call is
    * recorded, so it can answer the session before the callback returns.
    */
   private final Map<String, Consumer<Object[]>> answers = new HashMap<String, Consumer<Object[]>>();
   private final Application app = RuntimeEnvironment.getApplication();
   private Session session;

   @Before
   public void setUp() {
      // These statics outlive a test, so they are reset here to keep one test's card, battery
      // voltage or protocol flag from leaking into the next.
      WisePadController.instance = null;
      BluetoothLink.card = null;
      BluetoothLink.batteryVolts = 3.9;
      BluetoothLink.newProtocol = false;
      session = new Session(app, new AppInfo());
      // Records each call as its name plus Arrays.toString of its arguments, or the name alone
      // when there are none, and returns null for every method.
      session.listener = (DeviceListener2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DeviceListener2.class },
            (proxy, method, args) -> {
               calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
               Consumer<Object[]> answer = answers.get(method.getName());
               if (answer != null) {
                  answer.accept(args);
               }
               return null;
            });
   }

   @After
   public void tearDown() {
      // Session.facade is static and survives the session, so it is closed and cleared for the
      // next test; the final idle runs whatever the teardown posted to the main looper.
      session.closeSession();
      if (Session.facade != null) {
         Session.facade.close();
         Session.facade = null;
      }
      AudioJackReader.unplug();
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Idles the main looper until a call starting with this text was recorded, within 6 s. */
   private String waitFor(String call) throws InterruptedException {
      // Each pass idles the main looper so posted callbacks are delivered, then takes the first
      // matching record out of the list. Waiting twice for the same prefix, as the audio test does
      // with onCardInserted, therefore needs two separate calls. The 10 ms sleep between passes
      // lets work on other threads go on.
      long deadline = System.currentTimeMillis() + 6000;
      while (System.currentTimeMillis() < deadline) {
         shadowOf(Looper.getMainLooper()).idle();
         synchronized (calls) {
            for (String c : calls) {
               if (c.startsWith(call)) {
                  calls.remove(c);
                  return c;
               }
            }
         }
         Thread.sleep(10);
      }
      throw new AssertionError("no " + call + " in " + calls);
   }

   /**
    * Arguments alternate key and value; an odd count makes pairs[i + 1] throw
    * ArrayIndexOutOfBoundsException, and a null key or value makes Hashtable.put throw
    * NullPointerException.
    */
   private Hashtable table(Object... pairs) {
      Hashtable table = new Hashtable();
      for (int i = 0; i < pairs.length; i += 2) {
         table.put(pairs[i], pairs[i + 1]);
      }
      return table;
   }

   /** The EMV dialogue as an app answers it through Session, the amount given as Session's types. */
   private void answerEmv(boolean verified, boolean confirmed) {
      // The same text WisePadControllerTest passes to sendTerminalTime, sent here through sendRaw.
      answers.put("onReady", a -> session.sendRaw("261212093000"));
      answers.put("onConnected", a -> assertTrue(session.setAmount(table("amount", "12.50", "cashbackAmount", "0", "currencyCode", "840",
            "transactionType", TransactionType3.GOODS))));
      // verified and confirmed pick the outcome: the Bluetooth test passes false, true and expects
      // TERMINATED, the audio test passes true, false and expects CANCEL.
      answers.put("onStatus", a -> session.sendVerifyIdResult(verified));
      answers.put("onSuccess", a -> session.sendFinalConfirmResult(confirmed));
   }

   @Test
   public void bluetoothLinkCarriesSessionRequestsToTheReader() throws Exception {
      session.connectionType = ConnectionType2.BLUETOOTH_2;
      // run is called on the test thread rather than started on another, and the test takes an
      // onDisconnected record as its sign that the job has finished.
      new BluetoothConnectJob(session).run();
      waitFor("onDisconnected");
      session.requestStatus();
      String info = waitFor("onTable");
      // 3.9 is the voltage set on BluetoothLink in setUp.
      assertTrue(info, info.contains("firmwareVersion=3.56"));
      assertTrue(info, info.contains("batteryLevel=3.9"));

      // The card is placed before checkCard so the read finds it waiting.
      BluetoothLink.swipeCard(PAN, "2812", "DOE/JANE");
      session.checkCard(table("checkCardMode", SwipeMode.SWIPE_OR_INSERT));
      waitFor("onSwipeMode[SWIPE_OR_INSERT]");
      String card = waitFor("onCardEvent[MCR");
      assertTrue(card, card.contains("maskedPAN=476173******0010"));

      BluetoothLink.insertCard(PAN, "2812", "DOE/JANE");
      answerEmv(false, true);
      session.startEmv(table("emvOption", StartMode2.START, "checkCardMode", SwipeMode.INSERT));
      waitFor("onEvent[ENTER_PIN]");
      waitFor("onPinMode[KEYPAD]");
      assertEquals("onStatus[5F2008444F452F4A414E45]", waitFor("onStatus"));
      waitFor("onEmvResult[TERMINATED]");
   }

   @Test
   public void bluetooth4ConnectsWithTheTransportsPipe() throws Exception {
      // Without this feature, WisePadControllerTest shows a Bluetooth 4 connect failing with
      // BTV4_NOT_SUPPORTED.
      shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
      session.connectionType = ConnectionType2.BLUETOOTH_4;
      new BluetoothConnectJob(session).run();
      waitFor("onStopped");
      assertEquals(ConnectionType.BLUETOOTH_4, WisePadController.getState());
      session.disconnectBtV4();
      assertEquals(ConnectionType.NONE, WisePadController.getState());
   }

   @Test
   public void audioLinkCarriesSessionRequestsToTheReader() throws Exception {
      AudioJackReader reader = AudioJackReader.plugIn();
      session.setHeadset(true);
      // A sticky broadcast is kept by the system and also delivered to receivers registered after
      // it is sent; state 1 and microphone 1 describe a plugged headset with a microphone.
      app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
      waitFor("onCardInserted");
      // This second onCardInserted wait needs a fresh record, since waitFor removed the one caused
      // by the plug.
      session.startAudio();
      waitFor("onCardInserted");
      session.getDeviceInfo();
      String info = waitFor("onTable");
      assertTrue(info, info.contains("firmwareVersion=9.1.a"));
      assertTrue(info, info.contains("batteryLevel=3.7"));

      reader.swipe("%B" + PAN + "^DOE/JANE^25122011000?", ";" + PAN + "=25122011000?");
      session.checkCard(table("checkCardMode", SwipeMode.SWIPE, "checkCardTimeout", "30"));
      waitFor("onSwipeMode");
      String card = waitFor("onCardEvent[MCR");
      assertTrue(card, card.contains("cardholderName=DOE/JANE"));

      reader.insert(PAN, "2512", "VISA CREDIT");
      answerEmv(true, false);
      session.startEmv(table("emvOption", StartMode2.START));
      waitFor("onEmvResult[CANCEL]");
   }

   @Test
   public void requestWithoutLinkReportsUninitialized() throws Exception {
      // No connectionType is set and no connect job has run, so each request is expected to fail
      // with COMM_LINK_UNINITIALIZED and an empty message; setAmount also returns false.
      session.getDeviceInfo();
      assertEquals("onCommandError[COMM_LINK_UNINITIALIZED, ]", waitFor("onCommandError"));
      assertFalse(session.setAmount(table("amount", "1.00")));
      waitFor("onCommandError[COMM_LINK_UNINITIALIZED");
   }

   @Test
   public void headsetPlugAndUnplugReachTheirJobs() throws Exception {
      AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
      // A nonzero music volume before the plug lets the final assertion show that the unplug set
      // it to 0.
      audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
      session.setHeadset(true);
      // Unlike the audio test's broadcast, these are not sticky, so they reach only receivers
      // registered when they are sent.
      app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
      waitFor("onCardInserted");
      app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 0));
      waitFor("onCardRemoved");
      assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
   }
}
