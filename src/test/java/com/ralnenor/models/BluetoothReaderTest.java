/*
 * Robolectric tests that drive BluetoothReader over a shadowed adapter and socket, with the test
 * acting as the reader device. The test reads the 7-byte packets the library writes to the
 * socket's output sink. It answers with single ACK or NAK bytes, or with framed swipe packets, on
 * the socket's input feeder. A dynamic proxy records each CardFlightBluetoothHandler callback by
 * name into events and keeps the last Card argument. openStreams can only run once the helper's
 * connectedThread exists; send, readPacket and playSettings all depend on the streams it sets.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenor.interfaces.CardFlightBluetoothHandler;
import com.ralnenor.util.CardType;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import unnamed.IdTechBluetoothReader;
import unnamed.IdTechListener;

/**
 * Plays the "BT MAG" reader through the host's Bluetooth socket: the test reads the packets the
 * library writes and answers them, or sends the swipe of a card it chose.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A packet starts with STX and ends with ETX followed by an XOR byte; ACK and NAK are the
     * device's one-byte replies.
     */
    private static final byte STX = 2, ETX = 3, ACK = 6, NAK = 21;
    /**
     * Track one gives PAN, name and 2512; the swipe test reads that as year 25, month 12.
     */
    private static final String SWIPE = "%B4111111111111111^DOE/JOHN^2512101000000000000?;4111111111111111=2512101?";

    private final List<String> events = new ArrayList<>();
    /**
     * Set by the recorder from the first argument of any callback that has arguments.
     */
    private Card card;
    private Activity activity;
    private BluetoothAdapter adapter;
    private BluetoothReader reader;
    /**
     * feeder writes what the library reads from the socket; sink returns what the library writes.
     * openStreams sets both.
     */
    private PipedOutputStream feeder;
    private PipedInputStream sink;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Gives the device the name that getConnectedBluetoothName is later expected to return.
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setName("IDTECH BT MAG");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reader = new BluetoothReader(activity, recorder());
    }

    @Test
    public void wizardFindsPairsAndLinksTheReader() throws Exception {
        reader.showBluetoothConnectPrompt();
        AlertDialog wizard = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup root = (ViewGroup) shadowOf(wizard).getView();
        // The dialog root's second child is the button; one click starts discovery and relabels it
        // "Close".
        Button next = (Button) root.getChildAt(1);
        next.performClick();
        assertEquals("Close", next.getText().toString());
        assertTrue(adapter.isDiscovering());

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // Lets the bond request succeed, so the status moves on to pairing once the device is
        // found.
        shadowOf(device).setCreatedBond(true);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        TextView status = root.findViewById(activity.getResources().getIdentifier("wizard_status", "id", activity.getPackageName()));
        assertEquals("Pairing with Bluetooth Reader...", status.getText().toString());
        // Finding the device stops discovery before pairing starts.
        assertFalse(adapter.isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        // Only after the bond broadcast does the library open the socket; the six setting packets
        // must be acknowledged before readerIsConnected, which follows readerReset.
        openStreams();
        playSettings();
        await("readerIsConnected");
        assertEquals(Arrays.asList("readerReset", "readerIsConnected"), events);

        // The second click opens a further dialog, and its positive button dismisses the wizard.
        next.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(wizard.isShowing());
    }

    @Test
    public void connectByAddressAnswersTheStatusCalls() throws Exception {
        assertFalse(reader.isBluetoothConnected());
        connect();
        assertTrue(reader.isBluetoothConnected());
        assertEquals(ADDRESS, reader.getConnectedBluetoothAddress());
        assertEquals("IDTECH BT MAG", reader.getConnectedBluetoothName());
    }

    @Test
    public void connectErrorsMapToTheirCallbacks() throws Exception {
        // With the adapter disabled, connecting reports readerConnectionError and leaves the
        // reader unconnected.
        shadowOf(adapter).setEnabled(false);
        reader.connectToBluetoothReader(ADDRESS);
        await("readerConnectionError");
        assertFalse(reader.isBluetoothConnected());

        // A device without Bluetooth: the reader's helper finds no adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // The helper is built after support is switched off, so it sees no adapter.
        IdTechBluetoothReader helper = new IdTechBluetoothReader(activity);
        helper.setListener(reader);
        helper.connect(adapter.getRemoteDevice(ADDRESS));
        await("deviceNotSupported");

        // A code that no case names is a connection error as well.
        events.clear();
        reader.onConnectedError(4, "unknown");
        await("readerConnectionError");
    }

    @Test
    public void defaultSettingsAreSentOneAckAtATime() throws Exception {
        connect();
        // Clears the connect callbacks so that readerReset from the settings is the only event
        // left.
        events.clear();
        reader.setDefaultBTMagSettings();
        playSettings();
        await("readerReset");
        assertEquals(Arrays.asList("readerReset"), events);
    }

    @Test
    public void aNakHoldsTheSettings() throws Exception {
        connect();
        reader.setDefaultBTMagSettings();
        // The first settings packet is refused; for about 200 ms of looper idling the library then
        // writes nothing more.
        readPacket();
        send(NAK);
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(0, sink.available());
    }

    @Test
    public void aSequenceAfterAFailedOneStartsAtItsFirstStep() throws Exception {
        connect();
        // The helper's listener is replaced by a proxy that records method names, so its callbacks
        // reach the test instead of the reader.
        IdTechBluetoothReader helper = (IdTechBluetoothReader) field(reader, "idTechHelper");
        List<String> calls = new ArrayList<>();
        helper.setListener((IdTechListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IdTechListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        // sendSequenced is private, so it is called reflectively with an empty payload.
        Method sequence = IdTechBluetoothReader.class.getDeclaredMethod("sendSequenced", byte[].class);
        sequence.setAccessible(true);
        // The first step passes, then the second is refused until the sequence fails.
        sequence.invoke(helper, (Object) new byte[0]);
        send(ACK, NAK, NAK, NAK, NAK);
        awaitCall(calls, "onReceivedFailed");

        // The next sequence retries its first step, and only its fourth ACK completes it.
        calls.clear();
        sequence.invoke(helper, (Object) new byte[0]);
        send(NAK, ACK, ACK, ACK);
        // A swipe that arrives mid-sequence is reported as onReceivedData alone; the assert below
        // shows that no success has come yet.
        swipe(SWIPE);
        awaitCall(calls, "onReceivedData");
        assertEquals(Arrays.asList("onReceivedData"), calls);
        send(ACK);
        awaitCall(calls, "onReceivedSuccess");
    }

    @Test
    public void swipeGivesTheCard() throws Exception {
        connect();
        swipe(SWIPE);
        await("readerCardResponse");
        assertEquals("1111", card.getLast4());
        assertEquals(12, card.getExpirationMonth());
        assertEquals(25, card.getExpirationYear());
        // The "DOE/JOHN" field comes back as first name, last name and a trailing space.
        assertEquals("JOHN DOE ", card.getName());
        assertEquals(CardType.VISA, card.getCardType());

        // A number of other than 16 digits is read whole after the format code.
        events.clear();
        swipe("%B4000000000000000006^DOE/JOHN^2512101000000000000?;4000000000000000006=2512101?");
        await("readerCardResponse");
        assertEquals("0006", card.getLast4());
        assertEquals(CardType.VISA, card.getCardType());
    }

    @Test
    public void shortOrMalformedSwipes() throws Exception {
        connect();
        // This too-short swipe produces no callback, since events still holds only
        // readerIsConnected before the second swipe fails.
        swipe("%B41^A^2");
        swipe("%B411111111^DOE/JOHN^2512");
        await("deviceSwipeFailed");
        assertEquals(Arrays.asList("readerIsConnected", "deviceSwipeFailed"), events);
    }

    @Test
    public void destroyDisconnects() throws Exception {
        connect();
        reader.destroy();
        await("readerIsDisconnected");
        assertFalse(reader.isBluetoothConnected());
    }

    @Test
    public void readerClosingTheLinkDisconnects() throws Exception {
        connect();
        // Closing the feeder ends the socket's input stream, and the library reports a disconnect.
        feeder.close();
        await("readerIsDisconnected");
        assertFalse(reader.isBluetoothConnected());
    }

    /**
     * Each call returns null; every callback with arguments has its first argument cast to Card.
     */
    private CardFlightBluetoothHandler recorder() {
        return (CardFlightBluetoothHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CardFlightBluetoothHandler.class}, (proxy, method, args) -> {
                    if (args != null) {
                        card = (Card) args[0];
                    }
                    events.add(method.getName());
                    return null;
                });
    }

    private void connect() throws Exception {
        // The connect call returns true at once, and readerIsConnected follows asynchronously.
        assertTrue(reader.connectToBluetoothReader(ADDRESS));
        await("readerIsConnected");
        openStreams();
    }

    private void openStreams() throws Exception {
        Object helper = field(reader, "idTechHelper");
        // Polls for up to 500 × 10 ms until the connection thread exists, then reads its socket by
        // reflection.
        for (int i = 0; i < 500 && field(helper, "connectedThread") == null; i++) {
            Thread.sleep(10);
        }
        BluetoothSocket socket = (BluetoothSocket) field(field(helper, "connectedThread"), "socket");
        feeder = shadowOf(socket).getInputStreamFeeder();
        sink = shadowOf(socket).getOutputStreamSink();
    }

    /** Reads the six setting packets, checks each one's command byte and XOR, and acknowledges it. */
    private void playSettings() throws Exception {
        // Expected command bytes in send order. Each packet holds STX at 0, the command at 2, ETX
        // at 5 and, at 6, the XOR of bytes 0 to 5; only after the ACK does the next packet come.
        int[] commands = {0x1A, 0x13, 0x4C, 0x1D, 0x85, 0x50};
        for (int command : commands) {
            byte[] packet = readPacket();
            assertEquals(STX, packet[0]);
            assertEquals(command, packet[2] & 0xff);
            assertEquals(ETX, packet[5]);
            assertEquals(xor(packet, 6), packet[6]);
            send(ACK);
        }
    }

    private byte[] readPacket() throws Exception {
        // Waits, idling the main looper, until a whole 7-byte packet is buffered; the read must
        // then return exactly 7.
        for (int i = 0; i < 500 && sink.available() < 7; i++) {
            idle();
            Thread.sleep(10);
        }
        byte[] packet = new byte[7];
        assertEquals(7, sink.read(packet));
        return packet;
    }

    private void swipe(String tracks) throws Exception {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(STX);
        packet.write(tracks.getBytes());
        packet.write(ETX);
        // size() is taken before the checksum is appended, so the XOR covers STX, the tracks and
        // ETX.
        packet.write(xor(packet.toByteArray(), packet.size()));
        send(packet.toByteArray());
    }

    /** Writes to the socket's input; the flush wakes the blocked read at once. */
    private void send(byte... bytes) throws Exception {
        feeder.write(bytes);
        feeder.flush();
    }

    /**
     * XOR of the first length bytes, 0 when length is 0; for STX then ETX alone it is 0x02 ^ 0x03
     * = 0x01.
     */
    private static byte xor(byte[] data, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
            x ^= data[i];
        }
        return x;
    }

    private void await(String event) throws InterruptedException {
        awaitCall(events, event);
    }

    private static void awaitCall(List<String> calls, String call) throws InterruptedException {
        // Each pass sleeps and then idles the main looper so posted callbacks run; the limit is
        // about 5 s, and the failure message lists the calls seen.
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
