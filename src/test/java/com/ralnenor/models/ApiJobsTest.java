package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import com.ralnenor.interfaces.CardFlightAuthHandler;
import com.ralnenor.interfaces.CardFlightCaptureHandler;
import com.ralnenor.interfaces.CardFlightCardVaultHandler;
import com.ralnenor.interfaces.CardFlightDecryptHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.interfaces.CardFlightSignatureHandler;
import com.ralnenor.interfaces.CardFlightTokenizationHandler;
import com.ralnenor.util.CardType;

import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStandIn;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiCallback;
import unnamed.EmvTransaction;
import unnamed.VoidChargeCallback;

/**
 * The API jobs from the public calls, through the request tasks, to the gateway stand-in and back
 * on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
    private static GatewayStandIn gateway;
    /**
     * Robolectric's application context, passed to each job that takes a Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new GatewayStandIn();
        // Two accounts keyed by secret key and account token; the EMV-state test expects the first
        // to read as EMV-ready and the second not.
        gateway.addAccount("sk_emv", "acct_emv", true);
        gateway.addAccount("sk_plain", "acct_plain", false);
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void setUp() throws Exception {
        CardFlight.environment = SuperUserMode.CUSTOM;
        APIResource.CUSTOM_API_URL = gateway.url();
        // Clearing the private static instance means the next getInstance does not reuse
        // credentials from an earlier test; the validateApiAccess test depends on starting with
        // none set.
        Field instance = CardFlight.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds or 10 s pass; requests run on real threads. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit on the wall clock; a condition that is already true returns at once
        // without sleeping or idling.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Under Robolectric, callbacks posted to the main looper run only when it is idled, so
            // without this step no handler would be called and every wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that became true right at the deadline
        // still counts; callers assert on the returned boolean with their own message.
        return condition.getAsBoolean();
    }

    /**
     * Each switch goes back to the EMV account in between, so every wait has to see the flag
     * actually change rather than pass on the value left by the step before.
     */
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
    public void loggingGoesToTheHandlerOnlyWhileEnabled() throws Exception {
        // A copy-on-write list, because the handler may add lines from request threads while the
        // test streams over the list.
        List<String> lines = new CopyOnWriteArrayList<>();
        CardFlight.setLoggingHandler((priority, message) -> lines.add(message));
        CardFlight flight = CardFlight.getInstance();
        try {
            // With logging off, a complete account lookup must leave the list empty; waiting for
            // the EMV flag makes sure the request has finished before the check.
            flight.setLogging(false);
            flight.setApiTokenAndAccountToken("sk_emv", "acct_emv");
            assertTrue(waitFor(flight::isEMVMerchantAccount));
            assertTrue(lines.toString(), lines.isEmpty());
            flight.setLogging(true);
            // the gateway's error for a wrong key reaches the account callback, which logs it
            flight.setApiTokenAndAccountToken("sk_wrong", "acct_emv");
            // Only a line naming requestFailed together with status 401 passes, and the whole list
            // is the failure message if none appears.
            assertTrue(lines.toString(), waitFor(() -> lines.stream().anyMatch(l -> l.contains("requestFailed") && l.contains("401"))));
        } finally {
            // The handler and the logging switch outlive this test, so both are restored even when
            // an assertion fails.
            CardFlight.setLoggingHandler(null);
            flight.setLogging(true);
        }
    }

    @Test
    public void requestLogsHoldNoCardDataSignatureOrKey() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        CardFlight.setLoggingHandler((priority, message) -> lines.add(message));
        try {
            signIn();
            // A flow that produces request logs: a keyed charge, then a signature attached to the
            // token it returned.
            String token = charge(keyedCard(), details("6.00")).getToken();
            Result result = new Result();
            Charge.sendSignatureData(context, token, "iVBORw0KGgo=", result);
            assertEquals("done", result.get());
            // No line may contain the full card number, the signature payload or the secret key
            // that signIn set.
            assertFalse(lines.toString(), lines.stream().anyMatch(
                    l -> l.contains("4111111111111111") || l.contains("iVBORw0KGgo=") || l.contains("sk_plain")));
        } finally {
            CardFlight.setLoggingHandler(null);
        }
    }

    @Test
    public void unreachableGatewayOrNonJsonReplyReachesTheHandler() throws Exception {
        signIn();
        // Private-label decrypt is one of the three jobs checked against each broken server.
        Card privateLabel = new Card("", CardType.UNKNOWN_CARD);
        privateLabel.setCardData("%B6035710000000001^DOE/JANE^2812101?");
        GatewayStandIn down = new GatewayStandIn();
        String downUrl = down.url();
        down.stop();
        // a server that answers 200 with an HTML page, as a proxy in front of the gateway might
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system pick a free port; the handler closes the exchange after
        // writing so the client receives a complete body of the declared length.
        page.createContext("/", exchange -> {
            byte[] out = "<html>Down for maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        page.start();
        // Each root is tried with three jobs: a keyed charge, a private-label decrypt and a
        // signature upload.
        for (String root : new String[]{downUrl, "http://127.0.0.1:" + page.getAddress().getPort()}) {
            // A connection failure must give COMMUNCATION_ERROR, while an HTML body with status
            // 200 must give BAD_RESPONSE_FROM_SERVER.
            CardFlightError expected = root.equals(downUrl) ? CardFlightError.COMMUNCATION_ERROR : CardFlightError.BAD_RESPONSE_FROM_SERVER;
            APIResource.CUSTOM_API_URL = root;
            Result result = new Result();
            keyedCard().chargeCard(context, details("1.00"), result);
            // The root is passed as the assertion message, so a failure shows which server caused
            // it.
            assertSame(root, expected, result.get());
            result = new Result();
            privateLabel.decryptPrivateLabel(context, result);
            assertSame(root, expected, result.get());
            result = new Result();
            Charge.sendSignatureData(context, "ch_1", "iVBORw0KGgo=", result);
            assertSame(root, expected, result.get());
        }
        page.stop(0);
    }

    @Test
    public void validateApiAccessRejectsUnsetAndPlaceholderCredentials() {
        CardFlight flight = CardFlight.getInstance();
        // Starts from the cleared singleton, so neither token is set and the key error is reported
        // first.
        assertSame(CardFlightError.API_KEY_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("YOUR_API_TOKEN", "acct_emv");
        // The placeholder text counts as unset for the key, and so does the empty string on the
        // next call.
        assertSame(CardFlightError.API_KEY_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("", "acct_emv");
        assertSame(CardFlightError.API_KEY_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("sk_emv", "YOUR_ACCOUNT_TOKEN");
        // With a real key, the account token is checked next; its placeholder and null both give
        // ACCOUNT_TOKEN_NOT_SET.
        assertSame(CardFlightError.ACCOUNT_TOKEN_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("sk_emv", null);
        assertSame(CardFlightError.ACCOUNT_TOKEN_NOT_SET, flight.ValidateApiAccess());
        flight.setApiTokenAndAccountToken("sk_emv", "acct_emv");
        // null means both tokens pass the check.
        assertNull(flight.ValidateApiAccess());
    }

    /** Records the one result a job hands back: a charge, token, map, "done", or the error. */
    static class Result implements CardFlightPaymentHandler, CardFlightAuthHandler, CardFlightCaptureHandler,
            CardFlightSignatureHandler, CardFlightTokenizationHandler, CardFlightCardVaultHandler,
            CardFlightDecryptHandler, ApiCallback {
        /**
         * Atomic, so a value set by a callback on another thread is visible to the waiting test
         * thread; each callback overwrites whatever was stored before.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        public void transactionSuccessful(Charge charge) { value.set(charge); }
        public void transactionFailed(CardFlightError error) { value.set(error); }
        public void authValid(Charge charge) { value.set(charge); }
        public void authFailed(CardFlightError error) { value.set(error); }
        public void captureSuccessful(Charge charge) { value.set(charge); }
        public void captureFailed(CardFlightError error) { value.set(error); }
        public void signatureSuccessful() { value.set("done"); }
        public void signatureFailed(CardFlightError error) { value.set(error); }
        public void tokenizationSuccessful(String token) { value.set(token); }
        public void tokenizationFailed(CardFlightError error) { value.set(error); }
        public void vaultSuccess() { value.set("done"); }
        public void vaultFailed(CardFlightError error) { value.set(error); }
        public void decryptSuccess(HashMap cardData) { value.set(cardData); }
        public void decryptFailed(CardFlightError error) { value.set(error); }
        public void onSuccess(JSONObject response) { value.set(response); }
        public void onFailure(CardFlightError error, JSONObject response) { value.set(error); }

        /**
         * Waits for a value, then casts it to whatever type the caller expects, for example
         * result.<Charge>get(); a wrong type fails with ClassCastException at the caller.
         */
        @SuppressWarnings("unchecked")
        <T> T get() throws InterruptedException {
            assertTrue("no result reached the handler", waitFor(() -> value.get() != null));
            return (T) value.get();
        }
    }

    private void signIn() {
        CardFlight.getInstance().setApiTokenAndAccountToken("sk_plain", "acct_plain");
    }

    /**
     * A keyed test number written with spaces; it passes the Luhn check and ends in 1111, which
     * later assertions expect in reference ids and tokens.
     */
    private static Card keyedCard() {
        return new Card("4111 1111 1111 1111", 12, 2030, "123", "94107");
    }

    /**
     * Job details with the amount as a decimal string, the form every job in these tests receives.
     */
    private static HashMap<String, Object> details(String amount) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("amount", amount);
        return details;
    }

    /**
     * Runs a charge and waits for its handler; a failure result makes the cast to Charge throw
     * ClassCastException.
     */
    private Charge charge(Card card, HashMap<String, Object> details) throws InterruptedException {
        Result result = new Result();
        card.chargeCard(context, details, result);
        return result.get();
    }

    private static void assertGatewayError(int status, Object result) {
        assertTrue(String.valueOf(result), result instanceof CardFlightError);
        assertEquals(status, ((CardFlightError) result).getCode());
    }

    @Test
    public void chargeKeyedAndSwipedCardsAndReadTheCharge() throws Exception {
        signIn();
        HashMap<String, Object> details = details("12.34");
        details.put("metadata", new JSONObject().put("order", "A-17"));
        Charge charge = charge(keyedCard(), details);
        assertEquals(new BigDecimal("12.34"), charge.getAmount());
        assertTrue(charge.isCaptured());
        // The reference id is the card's last four digits, here 1111.
        assertEquals("1111", charge.getReferenceId());
        assertEquals("A-17", charge.getMetadata().get("order"));
        JSONObject json = charge.toJson();
        // The JSON form holds the amount in cents, so 12.34 becomes 1234.
        assertEquals(1234, json.getInt("amount"));
        assertEquals("A-17", json.getJSONObject("metadata").getString("order"));
        // A charge without metadata still serializes an empty metadata object, since getJSONObject
        // would throw if it were missing.
        assertEquals(0, new Charge().toJson().getJSONObject("metadata").length());

        Card swiped = new Card("", CardType.UNKNOWN_CARD);
        swiped.setCardData("%B5555555555554444^DOE/JANE^3012101?");
        // Swiped track data is charged the same way, and its last four digits, 4444, become the
        // reference id.
        assertEquals("4444", charge(swiped, details("5.00")).getReferenceId());
    }

    @Test
    public void chargeErrorPaths() throws Exception {
        Result result = new Result();
        keyedCard().chargeCard(context, details("12.34"), result);
        // Read without waiting: with no credentials set after setUp, the error must reach the
        // handler before chargeCard returns.
        assertSame(CardFlightError.API_KEY_NOT_SET, result.value.get());

        signIn();
        result = new Result();
        keyedCard().chargeCard(context, details("10.51"), result);
        assertGatewayError(402, result.get());

        // With no active network, the charge must fail at once with NO_INTERNET_CONNECTION, again
        // read without waiting.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        result = new Result();
        keyedCard().chargeCard(context, details("12.34"), result);
        assertSame(CardFlightError.NO_INTERNET_CONNECTION, result.value.get());
    }

    @Test
    public void authorizeThenCapture() throws Exception {
        signIn();
        Result result = new Result();
        keyedCard().authorize(context, details("0.00"), result);
        // A zero amount is refused before any request, so the handler already holds the error.
        assertSame(CardFlightError.TRANSACTION_AMOUNT_CANNOT_BE_ZERO, result.value.get());
        result = new Result();
        keyedCard().authorize(context, details("0.50"), result);
        // Fifty cents is accepted, so only exactly zero is refused here.
        assertEquals(new BigDecimal("0.50"), result.<Charge>get().getAmount());

        result = new Result();
        keyedCard().authorize(context, details("20.00"), result);
        Charge auth = result.get();
        assertFalse(auth.isCaptured());
        result = new Result();
        // Captures 15.00 of the 20.00 authorized, and the captured charge must report 15.00 rather
        // than the authorized amount.
        Charge.processCapture(auth.getToken(), 15.00, result);
        Charge captured = result.get();
        assertTrue(captured.isCaptured());
        assertEquals(new BigDecimal("15.00"), captured.getAmount());

        // A voided authorization comes back from capture without captured: true.
        result = new Result();
        keyedCard().authorize(context, details("20.00"), result);
        String token = result.<Charge>get().getToken();
        result = new Result();
        Charge.processVoid(token, result);
        // Waits for the void to finish before capturing, so that the capture sees a voided charge.
        result.get();
        result = new Result();
        Charge.processCapture(token, 20.00, result);
        assertSame(CardFlightError.CHARGE_NOT_CAPTURED, result.get());
    }

    @Test
    public void refundAndVoid() throws Exception {
        signIn();
        Charge charge = charge(keyedCard(), details("12.34"));
        Result result = new Result();
        Charge.processRefund(charge.getToken(), 2.34, result);
        Charge refunded = result.get();
        // Refunding 2.34 of 12.34 records 2.34 as refunded, while the charge as a whole is not
        // marked refunded.
        assertEquals(new BigDecimal("2.34"), refunded.getAmountRefunded());
        assertFalse(refunded.isRefunded());
        result = new Result();
        Charge.processRefund(charge.getToken(), 10.01, result);
        assertGatewayError(422, result.get());

        result = new Result();
        // A fresh 3.00 charge is voided, and the reply must mark it voided.
        Charge.processVoid(charge(keyedCard(), details("3.00")).getToken(), result);
        assertTrue(result.<Charge>get().isVoided());
        result = new Result();
        Charge.processVoid("ch_unknown", result);
        assertGatewayError(404, result.get());
        // a success reply that does not say voided is a failure
        result = new Result();
        new VoidChargeCallback(result).onSuccess(new JSONObject().put("token", "ch_1").put("amount", 300));
        // The callback is driven directly with a reply, so its error is read synchronously.
        assertSame(CardFlightError.TRANSACTION_ERROR, result.value.get());
    }

    @Test
    public void cashCharge() throws Exception {
        signIn();
        Result result = new Result();
        Charge.cashCharge(context, null, result);
        // Missing details are refused before any request, and so is a zero amount on the next
        // call.
        assertSame(CardFlightError.AMOUNT_NOT_INCLUDED, result.value.get());
        result = new Result();
        Charge.cashCharge(context, details("0"), result);
        assertSame(CardFlightError.TRANSACTION_AMOUNT_CANNOT_BE_ZERO, result.value.get());
        result = new Result();
        Charge.cashCharge(context, details("0.50"), result);
        assertEquals(new BigDecimal("0.50"), result.<Charge>get().getAmount());

        HashMap<String, Object> details = details("7.5");
        details.put("metadata", new JSONObject().put("till", "3"));
        result = new Result();
        Charge.cashCharge(context, details, result);
        Charge cash = result.get();
        // BigDecimal equality compares scale, so this asserts that 7.5 comes back as 7.50, with
        // two decimals.
        assertEquals(new BigDecimal("7.50"), cash.getAmount());
        assertEquals("3", cash.getMetadata().get("till"));
        // without metadata the charge still reaches the handler
        result = new Result();
        Charge.cashCharge(context, details("2.00"), result);
        assertEquals(new BigDecimal("2.00"), result.<Charge>get().getAmount());
    }

    @Test
    public void attachSignature() throws Exception {
        signIn();
        Result result = new Result();
        Charge.sendSignatureData(context, null, "iVBORw0KGgo=", result);
        // A null charge token fails at once with UNKNOWN_ERROR, read without waiting.
        assertSame(CardFlightError.UNKNOWN_ERROR, result.value.get());
        result = new Result();
        Charge.sendSignatureData(context, charge(keyedCard(), details("4.00")).getToken(), "iVBORw0KGgo=", result);
        assertEquals("done", result.get());
        // An error reply to the PUT reaches the handler with the gateway's status.
        result = new Result();
        Charge.sendSignatureData(context, "ch_unknown", "iVBORw0KGgo=", result);
        assertGatewayError(404, result.get());
    }

    @Test
    public void tokenizeVaultAndDecrypt() throws Exception {
        signIn();
        Result result = new Result();
        keyedCard().tokenize(context, result);
        assertTrue(result.<String>get().startsWith("tok_1111_"));
        Card card = keyedCard();
        result = new Result();
        card.vault(context, result);
        assertEquals("done", result.get());
        // Vaulting also stores the returned reference on the card object itself.
        assertTrue(card.cardReference.startsWith("vault_1111_"));
        result = new Result();
        // Changing the last digit breaks the Luhn check, so vaulting is refused before any request
        // and the error is read without waiting.
        new Card("4111 1111 1111 1112", 12, 2030, "123", "94107").vault(context, result);
        assertSame(CardFlightError.CARD_NUMBER_NOT_VALID, result.value.get());

        Card privateLabel = new Card("", CardType.UNKNOWN_CARD);
        privateLabel.setCardData("%B6035710000000001^DOE/JANE^2812101?");
        result = new Result();
        // Decryption returns a map holding the full number and the cardholder name taken from the
        // track data.
        privateLabel.decryptPrivateLabel(context, result);
        HashMap decrypted = result.get();
        assertEquals("6035710000000001", decrypted.get("card_number"));
        assertEquals("DOE/JANE", decrypted.get("name"));

        // A wrong key with the plain account must make tokenization fail with the gateway's 401.
        CardFlight.getInstance().setApiTokenAndAccountToken("sk_wrong", "acct_plain");
        result = new Result();
        keyedCard().tokenize(context, result);
        assertGatewayError(401, result.get());
    }

    @Test
    public void keyedCardAfterParcelOrJsonRoundTripIsStillKeyed() throws Exception {
        signIn();
        // A card read back from a parcel must still be usable for authorizing as keyed card data.
        Card fromParcel = parcelled(new Card("5555 5555 5555 4444", 10, 2030, "808", "20001"));
        Result result = new Result();
        fromParcel.authorize(context, details("21.00"), result);
        assertFalse(result.<Charge>get().isCaptured());
        result = new Result();
        new Card(fromParcel.toJson()).tokenize(context, result);
        assertTrue(result.<String>get().startsWith("tok_4444_"));
        // A JSON round trip must keep the full number, so a number ending in 4445 instead of 4444
        // still fails Luhn afterwards.
        assertFalse(new Card(new Card("5555555555554445", 10, 2030, "808", null).toJson()).validateNumber());
    }

    @Test
    public void batchConfirmationBeforeAChargeIsRefused() throws Exception {
        signIn();
        EmvTransaction transaction = new EmvTransaction(context, 6000.0, details("60.00"));
        Result result = new Result();
        // With no prior charge on the transaction, the batch call is refused before any request.
        transaction.sendBatchTlv("9F2701", result);
        assertSame(CardFlightError.CHARGE_TOKEN_MISSING, result.value.get());
    }

    @Test
    public void localCardChecksAndRoundTrips() throws Exception {
        Card visa = keyedCard();
        assertTrue(visa.validateCard());
        assertEquals("**** **** **** 1111", visa.getCardNumber());
        assertEquals("Visa", visa.getType());
        // The last digit is changed, so the Luhn check fails.
        assertFalse("Luhn", new Card("4111111111111112", 12, 2030, "123", null).validateCard());
        // A fifteen-digit number starting with 4 is refused; the message names the length rule.
        assertFalse("length", new Card("411111111111116", 12, 2030, "123", null).validateCard());
        // A fifteen-digit number starting with 37 takes a four-digit CVC, and a two-digit year
        // such as 30 is accepted.
        assertTrue(new Card("378282246310005", 12, 30, "1234", null).validateCard());
        assertFalse("Amex CVC", new Card("378282246310005", 12, 30, "123", null).validateCard());
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        // The current month with a two-digit year still counts as not expired.
        assertTrue("valid through its month", new Card("4111111111111111", month, year % 100, "123", null).validateExpiryDate());
        // The same month one year earlier, given as a four-digit year, counts as expired.
        assertFalse("expired", new Card("4111111111111111", month, year - 1, "123", null).validateExpiryDate());

        Card fromJson = new Card(visa.toJson());
        // JSON keeps the full number with the spaces removed, unlike getCardNumber, which masks
        // all but the last four digits.
        assertEquals("4111111111111111", fromJson.toJson().getString("card_number"));
        assertEquals(CardType.VISA, fromJson.getCardType());
        Card fromParcel = parcelled(visa);
        assertEquals(2030, fromParcel.getExpirationYear());
        assertEquals("1111", fromParcel.getLast4());
        // cards without a number or an expiry, and without a type, round-trip too
        assertEquals("1111", parcelled(new Card("1111", CardType.VISA)).getLast4());
        Card named = new Card(12, 2030, "1111", "Jane");
        assertEquals(2030, parcelled(named).getExpirationYear());
        assertEquals("1111", named.toJson().getString("last_4"));

        // Fresh RSA keys let the test decrypt what getEncryptedCardNumber returns: Base64 of
        // RSA/ECB/PKCS1Padding ciphertext of the bare number.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] encrypted = java.util.Base64.getDecoder().decode(visa.getEncryptedCardNumber(keys.getPublic()));
        assertEquals("4111111111111111", new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));
        // With no key the encryption fails, and null is returned rather than the plain CVC.
        assertNull("a failed encryption gives no plain text", visa.getEncryptedCVV(null));
    }

    /**
     * Writes the card into a new Parcel and reads it back through CREATOR.
     */
    private static Card parcelled(Card card) {
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // Rewinding is needed because writing leaves the position at the end, and createFromParcel
        // would otherwise read from there.
        parcel.setDataPosition(0);
        return (Card) Card.CREATOR.createFromParcel(parcel);
    }
}
