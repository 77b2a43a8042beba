package com.ralnenor.models;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.ralnenor.interfaces.CardFlightDeviceHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;

import gateway.GatewayStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ReaderDevice;

/**
 * The README example: `mvn -q test -Dtest=ReadmeExampleTest` sets credentials, prints the account's
 * EMV state, charges a keyed card, refunds part of it and prints both results, all against the
 * gateway stand-in in stubs/gateway. Then it connects an audio-jack reader (the Rambler stand-in in
 * stubs/main) and prints the card swiped through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {
    @Test
    public void chargeAndRefundAKeyedCard() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn();
        gateway.addAccount("sk_test_readme", "acct_readme", true);
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> refund = new AtomicReference<>();
        try {
            // Point the library at the stand-in (the hosts in APIResource are placeholders).
            CardFlight.environment = SuperUserMode.CUSTOM;
            APIResource.CUSTOM_API_URL = gateway.url();
            CardFlight flight = CardFlight.getInstance();
            flight.setApiTokenAndAccountToken("sk_test_readme", "acct_readme");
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
            assertTrue(String.valueOf(refund.get()), String.valueOf(refund.get()).startsWith("Refunded 10.00 of 25.00"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void connectAReaderAndTakeASwipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReaderDevice.deviceKsn = "FFFF9876543210E00001";   // the stand-in: a Rambler at the headset jack
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        AtomicReference<String> swiped = new AtomicReference<>();
        AtomicInteger swipeStarted = new AtomicInteger(-1);
        Reader reader = new Reader(context, new CardFlightDeviceHandler() {
            public void readerIsAttached() { System.out.println("Reader attached"); }
            public void readerIsConnected(boolean connected, CardFlightError error) {
                System.out.println("Reader connected: " + connected);
                swipeStarted.set(0);
            }
            public void readerIsDisconnected() { }
            public void readerCardResponse(Card card, CardFlightError error) {
                swiped.set(card == null ? "Swipe failed: " + error : "Swiped " + card.getCardType().getName() + " ending "
                        + card.getLast4() + ", expires " + card.getExpirationMonth() + "/" + card.getExpirationYear());
            }
            public void readerBatteryLow() { }
            public void emvErrorResponse(CardFlightError error) { }
            public void emvMessage(CFEMVMessage message) { }
            public void emvAmountRequested() { }
            public void emvRequestApplicationSelection(ArrayList applications) { }
            public void emvCardResponse(String last4, String cardType) { }
            public void emvCardRemoved() { }
            public void emvCardDipped() { }
            public void emvTransactionResult(Charge charge, Boolean signatureRequired, CFEMVMessage message) { }
        }, ReaderType.RAMBLER_READER.value);
        try {
            // The reader's timers run on the main looper: let simulated time pass.
            for (int i = 0; i < 600 && swiped.get() == null; i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (swipeStarted.get() == 0) {
                    reader.beginSwipe();
                }
                if (swipeStarted.get() >= 0 && swipeStarted.getAndIncrement() == 10) {
                    ReaderDevice.swipe("%B4111111111111111^DOE/JOHN^2712101000000000000?");   // a card swiped on the stand-in
                }
            }
            System.out.println(swiped.get());
            assertEquals("Swiped Visa ending 1111, expires 12/27", swiped.get());
        } finally {
            reader.destroy();
            Reader.tearDown();
            ReaderDevice.deviceKsn = null;
        }
    }
}
