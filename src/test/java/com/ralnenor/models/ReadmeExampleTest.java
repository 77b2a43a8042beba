package com.ralnenor.models;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnenor.interfaces.CardFlightPaymentHandler;

import gateway.GatewayStandIn;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: `mvn -q test -Dtest=ReadmeExampleTest` sets credentials, prints the account's
 * EMV state, charges a keyed card, refunds part of it and prints both results, all against the
 * gateway stand-in in stubs/gateway.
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
}
