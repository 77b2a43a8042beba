/*
 * Runs the README walkthrough as Robolectric tests. One test charges a keyed card against a local
 * GatewayStandIn and refunds part of it. One swipes a card through a Rambler simulated by
 * ReaderDevice, and one runs a chip sale on a Walker simulated by AudioJackReader. Results are
 * printed and recorded, and each test waits for them by polling, through ApiJobsTest.waitFor or
 * through runUntil, which also advances the main looper. The reader tests share PrintingHandler,
 * which logs events and answers the reader's EMV prompts, and plugInReader, which fakes the
 * headset jack before building the Reader; each test releases its reader or server in finally.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ralnenor.interfaces.CardFlightDeviceHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;

import gateway.GatewayStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AudioJackReader;
import unnamed.ReaderDevice;

/**
 * The README example: `mvn -q test -Dtest=ReadmeExampleTest` sets credentials, prints the account's
 * EMV state, charges a keyed card, refunds part of it and prints both results, all against the
 * gateway stand-in in stubs/gateway. Then it connects an audio-jack reader (the Rambler stand-in in
 * stubs/main) and prints the card swiped through it, and runs a chip sale on the Walker stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {
    @Test
    public void chargeAndRefundAKeyedCard() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn();
        gateway.addAccount("sk_test_readme", "acct_readme", true);
        Context context = RuntimeEnvironment.getApplication();
        // Holds the final outcome line. It is an AtomicReference because the handlers may run off
        // the test thread, and every path (refund success, refund failure, charge failure) sets
        // it, so the wait below ends either way.
        AtomicReference<String> refund = new AtomicReference<>();
        try {
            // Point the library at the stand-in (the hosts in APIResource are placeholders).
            CardFlight.environment = SuperUserMode.CUSTOM;
            APIResource.CUSTOM_API_URL = gateway.url();
            CardFlight flight = CardFlight.getInstance();
            flight.setApiTokenAndAccountToken("sk_test_readme", "acct_readme");
            // Waits for the account state to load before printing it.
            ApiJobsTest.waitFor(flight::isEMVMerchantAccount);
            System.out.println("Account acct_readme is EMV-ready: " + flight.isEMVMerchantAccount());

            Card card = new Card("4242 4242 4242 4242", 12, 2030, "123", "94107");
            HashMap<String, Object> details = new HashMap<>();
            details.put("amount", "25.00");
            details.put("description", "README example");
            card.chargeCard(context, details, new CardFlightPaymentHandler() {
                @Override
                public void transactionSuccessful(Charge charge) {
                    System.out.println("Charged " + charge.getAmount() + " to card ending "
                            + charge.getReferenceId() + ": charge " + charge.getToken() + ", captured " + charge.isCaptured());
                    // Started inside the success handler because it needs the new charge's token.
                    // Refunding 10.00 of the 25.00 charge makes it partial, and the assertion
                    // checks that through the text "Refunded 10.00 of 25.00".
                    Charge.processRefund(charge.getToken(), 10.00, new CardFlightPaymentHandler() {
                        @Override
                        public void transactionSuccessful(Charge refunded) {
                            refund.set("Refunded " + refunded.getAmountRefunded() + " of " + refunded.getAmount()
                                    + " on charge " + refunded.getToken() + ", fully refunded " + refunded.isRefunded());
                        }

                        @Override
                        public void transactionFailed(CardFlightError error) {
                            refund.set("Refund failed: " + error);
                        }
                    });
                }

                @Override
                public void transactionFailed(CardFlightError error) {
                    refund.set("Charge failed: " + error);
                }
            });
            ApiJobsTest.waitFor(() -> refund.get() != null);
            System.out.println(refund.get());
            // String.valueOf keeps the check and its message working if the wait gave up with
            // nothing set.
            assertTrue(String.valueOf(refund.get()), String.valueOf(refund.get()).startsWith("Refunded 10.00 of 25.00"));
        } finally {
            gateway.stop();
        }
    }

    /** The app's reader handler: prints what the reader reports and answers its prompts. */
    private static class PrintingHandler implements CardFlightDeviceHandler {
        /**
         * Read from the test thread by runUntil conditions to decide when a step is done.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set by plugInReader right after construction; emvCardResponse calls through it, so it
         * must be set before any chip prompt arrives.
         */
        Reader reader;

        void say(String event) {
            System.out.println(event);
            events.add(event);
        }

        public void readerIsAttached() { say("Reader attached"); }
        public void readerIsConnected(boolean connected, CardFlightError error) { say("Reader connected: " + connected); }
        public void readerIsDisconnected() { }
        public void readerCardResponse(Card card, CardFlightError error) {
            say(card == null ? "Swipe failed: " + error : "Swiped " + card.getCardType().getName() + " ending "
                    + card.getLast4() + ", expires " + card.getExpirationMonth() + "/" + card.getExpirationYear());
        }
        public void readerBatteryLow() { }
        public void emvErrorResponse(CardFlightError error) { say("EMV error: " + error); }
        public void emvMessage(CFEMVMessage message) { say("Reader shows: " + message.getMessage()); }
        public void emvAmountRequested() { }
        /**
         * Always chooses the first application offered.
         */
        public void emvRequestApplicationSelection(ArrayList applications) { Reader.selectApplication(0); }
        public void emvCardResponse(String last4, String cardType) {
            say("Confirm " + cardType + " ending " + last4 + ": yes");
            // Confirming the card lets the chip sale go on to its result.
            reader.emvProcessTransaction(true);
        }
        public void emvCardRemoved() { say("Card removed"); }
        public void emvCardDipped() { say("Card inserted"); }
        public void emvTransactionResult(Charge charge, Boolean signatureRequired, CFEMVMessage message) {
            say("Chip sale " + message + (charge == null ? "" : ": charged " + charge.getAmount() + ", signature required "
                    + signatureRequired));
        }
    }

    /** The reader's timers run on the main looper: lets time pass until the condition holds (30 s at most). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 3000 rounds sleeps 10 ms so worker threads can progress and advances the
        // looper 10 ms, about 30 s of each. The result is returned, but every caller here ignores
        // it and asserts on the events instead.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }

    private static Reader plugInReader(Context context, PrintingHandler handler, ReaderType type) throws InterruptedException {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // Built after the sticky broadcast, so the plugged state is already there when the Reader
        // starts.
        handler.reader = new Reader(context, handler, type.value);
        // the connect that the plug starts, then the Reader's own a moment later
        long start = SystemClock.uptimeMillis();
        // Waits at least 600 ms on the looper-driven clock so the second connect has started, then
        // until a successful connect was seen and no connect is in progress.
        runUntil(() -> SystemClock.uptimeMillis() - start > 600 && handler.events.contains("Reader connected: true")
                && !Reader.isConnecting(handler.reader));
        return handler.reader;
    }

    @Test
    public void connectAReaderAndTakeASwipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReaderDevice.deviceKsn = "FFFF9876543210E00001";   // the stand-in: a Rambler at the headset jack
        PrintingHandler handler = new PrintingHandler();
        Reader reader = plugInReader(context, handler, ReaderType.RAMBLER_READER);
        try {
            reader.beginSwipe();
            long start = SystemClock.uptimeMillis();
            // Lets 500 ms pass after beginSwipe so the swipe is armed before card data arrives.
            runUntil(() -> SystemClock.uptimeMillis() - start > 500);
            ReaderDevice.swipe("%B4111111111111111^DOE/JOHN^2712101000000000000?");   // a card swiped through the stand-in
            // Stops on either outcome, "Swiped" or "Swipe failed", so a failure surfaces in the
            // assertion instead of a 30 s wait.
            runUntil(() -> handler.events.stream().anyMatch(e -> e.startsWith("Swipe")));
            assertTrue(handler.events.toString(), handler.events.contains("Swiped Visa ending 1111, expires 12/27"));
        } finally {
            // Reuses the cleanup of ReaderJobsTest so the static reader state and the jack are
            // reset for later tests.
            ReaderJobsTest.releaseReaders(context, reader);
        }
    }

    @Test
    public void runAChipSale() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn();
        gateway.addAccount("sk_test_chip", "acct_chip", true);
        Context context = RuntimeEnvironment.getApplication();
        CardFlight.environment = SuperUserMode.CUSTOM;
        APIResource.CUSTOM_API_URL = gateway.url();
        CardFlight.getInstance().setApiTokenAndAccountToken("sk_test_chip", "acct_chip");
        AudioJackReader walker = AudioJackReader.plugIn();   // the stand-in: a Walker at the headset jack
        PrintingHandler handler = new PrintingHandler();
        Reader reader = plugInReader(context, handler, ReaderType.WALKER_READER);
        try {
            HashMap<String, Object> details = new HashMap<>();
            details.put("description", "README chip sale");
            // The amount is in cents, matching the expected charge of 25.00.
            reader.beginEMVTransaction(2500, details);   // 25.00, in cents
            walker.insert("4761739001010010", "2512", "VISA CREDIT");
            // The result comes while the card is still inserted; the card is removed only
            // afterwards, and the test then waits for the removal callback.
            runUntil(() -> handler.events.stream().anyMatch(e -> e.startsWith("Chip sale")));
            walker.remove();
            runUntil(() -> handler.events.contains("Card removed"));
            // The approved result must carry the charge amount and no signature requirement.
            assertTrue(handler.events.toString(), handler.events.contains("Chip sale APPROVED: charged 25.00, signature required false"));
        } finally {
            ReaderJobsTest.releaseReaders(context, reader);
            gateway.stop();
        }
    }
}
