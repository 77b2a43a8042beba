package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gateway.GatewayStandIn;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The API jobs from the public calls, through the request tasks, to the gateway stand-in and back
 * on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStandIn();
        gateway.addAccount("sk_emv", "acct_emv", true);
        gateway.addAccount("sk_plain", "acct_plain", false);
        CardFlight.environment = SuperUserMode.CUSTOM;
        APIResource.CUSTOM_API_URL = gateway.url();
        Field instance = CardFlight.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Idles the main looper until the condition holds or 10 s pass; requests run on real threads. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void credentialsFetchTheAccountsEmvState() throws Exception {
        CardFlight flight = CardFlight.getInstance();
        flight.setApiTokenAndAccountToken("sk_emv", "acct_emv");
        assertTrue(waitFor(flight::isEMVMerchantAccount));
        flight.setApiTokenAndAccountToken("sk_plain", "acct_plain");
        assertTrue("an account that is not EMV-ready", waitFor(() -> !flight.isEMVMerchantAccount()));
        flight.setApiTokenAndAccountToken("sk_emv", "acct_emv");
        assertTrue(waitFor(flight::isEMVMerchantAccount));
        flight.setApiTokenAndAccountToken("sk_wrong", "acct_emv");
        assertTrue("a gateway error means not EMV-ready", waitFor(() -> !flight.isEMVMerchantAccount()));
    }

    @Test
    public void validateApiAccessRejectsUnsetAndPlaceholderCredentials() {
        CardFlight flight = CardFlight.getInstance();
        assertSame(CardFlightError.API_KEY_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("YOUR_API_TOKEN", "acct_emv");
        assertSame(CardFlightError.API_KEY_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("", "acct_emv");
        assertSame(CardFlightError.API_KEY_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("sk_emv", "YOUR_ACCOUNT_TOKEN");
        assertSame(CardFlightError.ACCOUNT_TOKEN_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("sk_emv", null);
        assertSame(CardFlightError.ACCOUNT_TOKEN_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("sk_emv", "acct_emv");
        assertNull(flight.ValidateApiAccess());
    }
}
