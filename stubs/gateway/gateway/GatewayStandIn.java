// Stand-in for the payment gateway's HTTP API (JDK HttpServer on 127.0.0.1, in-memory state, replies computed from each request).
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rules: a keyed card must pass Luhn and not be expired (422); an amount whose cents are 51 is
 * declined (402); refunds may not exceed what was captured (422); a refunded charge can't be voided
 * (422); an unknown charge is 404; a wrong key or account token is 401. An EMV charge (empty card,
 * TLV given) answers "approved"/"declined" with response TLV 8A "00"/"05", and asks for a signature
 * from 50.00 up. Errors are {"message","status"}.
 */
public class GatewayStandIn {
    private static final Pattern CHARGE_ACTION = Pattern.compile("/charges/([^/]+)/(capture|refund|void|update_signature|confirmation)");
    private static final Pattern ACCOUNT_INFO = Pattern.compile("/merchant_account/([^/]+)/info");
    private static final Pattern TRACK1 = Pattern.compile("B(\\d{12,19})\\^([^^]*)\\^(\\d{2})(\\d{2})");

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, JSONObject> charges = new HashMap<>();
    private int counter;

    private static class Account {
        final String key;
        final String token;
        final boolean emvReady;

        Account(String key, String token, boolean emvReady) {
            this.key = key;
            this.token = token;
            this.emvReady = emvReady;
        }
    }

    /** Reply with an error status; thrown by a route, answered by handle. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public GatewayStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addAccount(String apiKey, String accountToken, boolean emvReady) {
        accounts.put(accountToken, new Account(apiKey, accountToken, emvReady));
    }

    /** The charge as the gateway holds it now, or null. */
    public synchronized JSONObject charge(String token) {
        return charges.get(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? query(exchange.getRequestURI().getRawQuery()) : new JSONObject(text);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            }
        } catch (Refusal e) {
            status = e.status;
            reply = error(e.getMessage(), status);
        } catch (JSONException e) {
            status = 400;
            reply = error("Malformed request", status);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject route(String method, String path, JSONObject body) throws Refusal, JSONException {
        Matcher m;
        if (method.equals("GET") && path.equals("/config_profile")) {
            return ConfigProfileRoute.answer(body);
        }
        if (method.equals("GET") && (m = ACCOUNT_INFO.matcher(path)).matches()) {
            Account account = accounts.get(m.group(1));
            if (account == null || !account.key.equals(body.optString("key"))) {
                throw new Refusal(401, "Invalid API key");
            }
            return new JSONObject().put("is_emv_ready", String.valueOf(account.emvReady));
        }
        if (method.equals("GET") && path.equals("/charges/decrypt_private_label_credit_card")) {
            accountByKey(body);
            return decrypt(body.optString("card"));
        }
        if (method.equals("POST") && (path.equals("/charges") || path.equals("/authorize"))) {
            return newCharge(body, path.equals("/authorize"));
        }
        if (method.equals("POST") && (path.equals("/cards/tokenize") || path.equals("/cards/vault"))) {
            account(body);
            String last4 = cardLast4(body.opt("card"), body.optString("card[number]", null),
                    body.optString("card[exp_month]"), body.optString("card[exp_year]"));
            return path.endsWith("tokenize") ? new JSONObject().put("token", "tok_" + last4 + "_" + (++counter))
                    : new JSONObject().put("vault", "vault_" + last4 + "_" + (++counter));
        }
        if ((m = CHARGE_ACTION.matcher(path)).matches()
                && method.equals(m.group(2).equals("update_signature") ? "PUT" : "POST")) {
            Account account = accountByKey(body);
            JSONObject charge = charges.get(m.group(1));
            if (charge == null || !account.token.equals(charge.getString("account"))) {
                throw new Refusal(404, "No such charge: " + m.group(1));
            }
            return chargeAction(m.group(2), charge, body);
        }
        throw new Refusal(404, "No route for " + method + " " + path);
    }

    private JSONObject chargeAction(String action, JSONObject charge, JSONObject body) throws Refusal, JSONException {
        String token = charge.getString("token");
        switch (action) {
            case "capture":
                if (!charge.getBoolean("voided") && !charge.getBoolean("captured")) {
                    int cents = cents(body);
                    if (cents > charge.getInt("amount")) {
                        throw new Refusal(422, "Capture exceeds the authorized amount");
                    }
                    charge.put("amount", cents).put("captured", true);
                }
                // A voided authorization is returned as it stands: not captured.
                return reply(charge);
            case "refund":
                int cents = cents(body);
                int refunded = charge.getInt("amount_refunded") + cents;
                if (charge.getBoolean("voided") || !charge.getBoolean("captured") || refunded > charge.getInt("amount")) {
                    throw new Refusal(422, "Refund exceeds the captured amount");
                }
                charge.put("amount_refunded", refunded).put("refunded", refunded == charge.getInt("amount"));
                return reply(charge);
            case "void":
                if (charge.getInt("amount_refunded") > 0) {
                    throw new Refusal(422, "A refunded charge cannot be voided");
                }
                return reply(charge.put("voided", true));
            case "update_signature":
                String signature = body.optString("signature_data");
                if (signature.isEmpty()) {
                    throw new Refusal(422, "No signature data");
                }
                charge.put("signature_length", signature.length());
                return new JSONObject().put("token", token).put("signature_saved", true);
            default:
                charge.put("confirmed", true);
                return new JSONObject().put("token", token).put("confirmed", true);
        }
    }

    private JSONObject newCharge(JSONObject body, boolean authorizeOnly) throws Refusal, JSONException {
        Account account = account(body);
        int cents = cents(body);
        Object card = body.opt("card");
        boolean emv = "".equals(card) && !body.optString("tlv").isEmpty();
        String last4;
        if (emv) {
            last4 = "";
        } else if (card instanceof JSONObject) {
            JSONObject keyed = (JSONObject) card;
            last4 = cardLast4(null, keyed.optString("number", null), keyed.optString("exp_month"), keyed.optString("exp_year"));
        } else {
            // Authorize sends keyed fields at the top level; cash sends no card at all.
            boolean cash = "cash".equals(body.optString("transaction_method"));
            last4 = cash ? "" : cardLast4(card, body.optString("number", null), body.optString("exp_month"), body.optString("exp_year"));
        }
        boolean declined = cents % 100 == 51;
        if (declined && !emv) {
            throw new Refusal(402, "Card declined");
        }
        String currency = body.optString("currency");
        JSONObject charge = new JSONObject()
                .put("token", "ch_" + (++counter))
                .put("account", account.token)
                .put("amount", cents)
                .put("currency", currency.isEmpty() ? "USD" : currency)
                .put("captured", !authorizeOnly && !declined)
                .put("refunded", false)
                .put("voided", false)
                .put("amount_refunded", 0)
                .put("reference_id", last4)
                .put("metadata", metadata(body.opt("metadata")));
        // A declined EMV charge is kept too: the reader's batch data is confirmed against it.
        if (!declined || emv) {
            charges.put(charge.getString("token"), charge);
        }
        JSONObject reply = reply(charge);
        if (emv) {
            reply.put("status", declined ? "declined" : "approved")
                    .put("response_tlv", declined ? "8A023035" : "8A023030")
                    .put("extra", new JSONObject().put("cardholder_verification_method", cents >= 5000 ? "sign" : "none"));
        }
        return reply;
    }

    /** Decodes the track-1 part of the card data (B<number>^<NAME>^<YYMM>) into the card's fields. */
    private static JSONObject decrypt(String card) throws Refusal, JSONException {
        Matcher m = TRACK1.matcher(card);
        if (!m.find()) {
            throw new Refusal(422, "Card data could not be read");
        }
        String number = m.group(1);
        return new JSONObject().put("card_number", number).put("last_4", number.substring(number.length() - 4))
                .put("name", m.group(2).trim()).put("exp_year", Integer.parseInt(m.group(3)))
                .put("exp_month", Integer.parseInt(m.group(4)));
    }

    /**
     * Last 4 of the card: of the track-1 number in reader data (else of the data as sent), or of a
     * keyed number that passes Luhn and expiry.
     */
    private static String cardLast4(Object cardData, String number, String month, String year) throws Refusal {
        if (cardData instanceof String && !((String) cardData).isEmpty()) {
            Matcher track = TRACK1.matcher((String) cardData);
            String data = track.find() ? track.group(1) : (String) cardData;
            return data.substring(Math.max(0, data.length() - 4));
        }
        if (number == null || !number.matches("\\d{13,19}") || !luhn(number) || expired(month, year)) {
            throw new Refusal(422, "Card invalid");
        }
        return number.substring(number.length() - 4);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private static boolean expired(String month, String year) {
        try {
            int m = Integer.parseInt(month);
            int y = Integer.parseInt(year);
            y = y < 100 ? 2000 + y : y;
            Calendar now = Calendar.getInstance();
            return m < 1 || m > 12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static int cents(JSONObject body) throws Refusal {
        try {
            int cents = new BigDecimal(body.optString("amount")).movePointRight(2).intValueExact();
            if (cents > 0) {
                return cents;
            }
        } catch (ArithmeticException | NumberFormatException e) {
            // answered below
        }
        throw new Refusal(422, "Invalid amount");
    }

    /** Metadata sent as an object or as JSON text comes back as an object; anything else as {}. */
    private static JSONObject metadata(Object sent) {
        if (sent instanceof JSONObject) {
            return (JSONObject) sent;
        }
        try {
            return new JSONObject(String.valueOf(sent));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private Account account(JSONObject body) throws Refusal {
        Account account = accounts.get(body.optString("account_token"));
        if (account == null || !account.key.equals(body.optString("key"))) {
            throw new Refusal(401, "Invalid API key");
        }
        return account;
    }

    private Account accountByKey(JSONObject body) throws Refusal {
        for (Account account : accounts.values()) {
            if (account.key.equals(body.optString("key"))) {
                return account;
            }
        }
        throw new Refusal(401, "Invalid API key");
    }

    private static JSONObject reply(JSONObject charge) throws JSONException {
        JSONObject reply = new JSONObject(charge.toString());
        reply.remove("account");
        return reply;
    }

    private static JSONObject error(String message, int status) {
        try {
            return new JSONObject().put("message", message).put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject query(String rawQuery) throws JSONException {
        JSONObject params = new JSONObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
