/*
 * Models a payment card that comes either from a swipe, as an opaque cardData string, or from
 * manual entry of number, expiry, CVV and zip code, and sends it to the API. Each request method
 * checks credentials from the CardFlight singleton and builds a JSONObject of parameters. It uses
 * the cardData branch whenever cardData is non-empty, then hands the object to postAsync or
 * getAsync with a callback that wraps the caller's handler. Request methods store the Context
 * first, because getAuthorizeUrl, getDecryptUrl and getVaultUrl read the root URL from shared
 * preferences through it. The card also round-trips through JSON and Parcel, and writeToParcel and
 * readFromParcel use the same field order.
 */
package com.ralnenor.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnenor.interfaces.CardFlightAuthHandler;
import com.ralnenor.interfaces.CardFlightCardVaultHandler;
import com.ralnenor.interfaces.CardFlightDecryptHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.interfaces.CardFlightTokenizationHandler;
import com.ralnenor.util.CardType;
import com.ralnenor.util.ConnectionUtils;
import com.ralnenor.util.Encryption;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AmountFormatter;
import unnamed.CardAuthCallback;
import unnamed.CardChargeCallback;
import unnamed.CardCreator;
import unnamed.CardDecryptCallback;
import unnamed.CardTokenizeCallback;
import unnamed.CardVaultCallback;
import unnamed.ChargeApiBase;
import unnamed.ExpiryValidator;
import unnamed.Logger2;
import org.apache.commons.lang3.StringUtils;

public final class Card extends ChargeApiBase implements android.os.Parcelable, Serializable
{
	private static final String TAG = Card.class.getSimpleName();
  /**
   * Transient and not written to the Parcel, so a card rebuilt from a Parcel or JSON has no
   * Context until a request method sets it.
   */
  private transient Context context;

	/**
	 * A non-empty value marks a swiped card: request methods then send it in place of the typed
	 * fields, and validateNumber accepts it unchecked.
	 */
	protected String cardData;
	protected String name;
	protected String cardNumber;
	protected String cvv;
	protected String last4;
	protected String zipCode;
	protected Integer expMonth;
	protected Integer expYear;
	protected CardType cardType;
	protected boolean fallback;

	public String cardReference;

	public void setCardType(CardType type) {
		this.cardType = type;
	}

	public Card(String last4, CardType type)
	{
		super();
		this.last4 = last4;
		this.cardType = type;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			try {
				// When cardType is null, getName throws, and this catch falls back to getType,
				// which derives the type from the card number.
				obj.put("card_type", cardType.getName());
			} catch (NullPointerException e) {
				obj.put("card_type", this.getType());
			}
			obj.put("exp_month", this.expMonth);
			obj.put("exp_year", this.expYear);
			obj.put("last_4", this.last4);
			obj.put("card_data", this.cardData);
			obj.put("card_number", this.cardNumber);
			obj.put("cvv", this.cvv);
			obj.put("zip_code", this.zipCode);
			obj.put("is_fallback", this.fallback);
			obj.put("name", this.name);
		} catch (Exception e) {
			Logger2.log(e.getMessage());
			obj = null;
		}

		return obj;
	}

	public Card(JSONObject card) {
		super();
		this.cardType = CardType.fromName(card.optString("card_type"));
		// optInt gives 0 for a missing key, so an absent month becomes 0 and later fails
		// validateExpMonth.
		this.expMonth = card.optInt("exp_month");
		this.expYear = card.optInt("exp_year");
		this.last4 = card.optString("last_4");
		this.cardType = CardType.fromName(card.optString("card_type"));
		this.cardData = card.optString("card_data");
		// optString returns an empty string for a missing key, so a missing number becomes empty
		// rather than null.
		this.cardNumber = card.optString("card_number").replaceAll(" ", "");
		this.cvv = card.optString("cvv");
		this.zipCode = card.optString("zip_code");
		this.fallback = card.optBoolean("is_fallback");
		this.name = card.optString("name");
		// optString never returns null, so this branch always runs; for example jOHN becomes John,
		// and an empty name makes substring throw, so it becomes Unknown.
		if(this.name != null)
		{
			try {
				name = this.name.toUpperCase(Locale.US).substring(0, 1) + this.name.toLowerCase(Locale.US).substring(1);
			} catch (Exception e) {
				name = "Unknown";
			}
		}
	}

	public Card(int expMonth, int expYear, String last4, String nameOnCard)
	{
		super();
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.last4 = last4;
		this.name = nameOnCard;
	}

	/**
	 * @param nameOnCard - When you swipe a card we may get the name of the card_data, It will get sent back here
	 */
	public Card(String cardNumber, Integer expMonth, Integer expYear, String cvv, String nameOnCard, String last4, CardType cardType, boolean fallback) {
		super();
		this.name = nameOnCard;
		// Spaces are stripped, so a formatted entry such as 4111 1111 1111 1111 is stored as 16
		// digits.
		this.cardNumber = cardNumber.replaceAll(" ", "");
		this.cvv = cvv;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.last4 = last4;
		this.cardType = cardType;
		this.fallback = fallback;
	}

	public Card(String cardNumber, Integer expirationMonth, Integer expirationYear, String cvc, String zipCode)
	{
		super();
		this.name = "";
		this.cardNumber = cardNumber.replaceAll(" ", "");
		this.expMonth = expirationMonth;
		this.expYear = expirationYear;
		this.cvv = cvc;
		// For example 4111111111111111 gives 1111, while an input of four characters or fewer
		// leaves last4 empty.
		if (cardNumber != null && cardNumber.length() > 4) {
			this.last4 = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
		} else {
			last4 = "";
		}
		// Manual entry carries no type, so it is guessed from the digits.
		this.cardType = cardNumber != null ? CardType.fromNumber(cardNumber) : CardType.UNKNOWN_CARD;
		this.zipCode = zipCode;
	}

	/**
	 * Returns null when encryption throws, so the plain input is never passed off as encrypted.
	 */
	private String encryptString(PublicKey publicKey, String stringToEncrypt) {
		String encryptedString = null;
		try {
			Encryption encryptor = new Encryption(publicKey);
			encryptedString = encryptor.RSAEncrypt(stringToEncrypt);

		} catch (Exception e) {
			Logger2.log("Card: encryptString: Error: " + e.getLocalizedMessage());
		}

		return encryptedString;
	}

	/**
	 * Charges the card with the amount and the optional details taken from the map.
	 *
	 * @param handler
	 *     Receives the success or failure of the charge
	 */
	public void chargeCard(Context context, HashMap transactionDetails, CardFlightPaymentHandler handler)
	{
    Logger2.debug("Card chargeCard");
		// Offline is checked before credentials, so with no network the handler gets
		// NO_INTERNET_CONNECTION even when tokens are unset.
		if (ConnectionUtils.isDeviceOffline(context)) {
			handler.transactionFailed(CardFlightError.NO_INTERNET_CONNECTION);
			return;
		}

		CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
		if (error != null) {
			handler.transactionFailed(error);
			return;
		}
    // The charge URL below is built from the argument rather than from this field.
    this.context = context;
		JSONObject params = new JSONObject();
		try {
			params.put("account_token", CardFlight.getInstance().getAccountToken());
			params.put("key", CardFlight.getInstance().getApiToken());
			params.put("amount", AmountFormatter.getAmount(transactionDetails).toString());
			params.put("description", getDescription(transactionDetails));
			params.put("currency", getCurrency(transactionDetails));
			params.put("customer_id", getCustomerId(transactionDetails));
			params.put("callback_url", getCallbackUrl(transactionDetails));
			params.put("merchant_id", getMerchantId(transactionDetails));
			params.put("service_fee", getServiceFee(transactionDetails));
			params.put("fallback", this.fallback);
			params.put("tlv", getTlv(transactionDetails));
			// The raw map value is passed here, while authorize sends
			// getMetadataMap(...).toString().
			params.put("metadata", transactionDetails.get("metadata"));
		} catch (JSONException e1) {
			// A JSONException leaves params partly filled, and the request is still posted.
			e1.printStackTrace();
		}

		// An empty cardData, as a Parcel or JSON round trip leaves it, counts as manual entry.
		if (this.cardData != null && !this.cardData.equals("")) {
			Logger2.log("Card: chargeCard: Card data is a from a swipe");
			try {
				params.put("card", this.getCardData());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			Logger2.log("Card: chargeCard: Card data is from a manual entry");
			try {
				JSONObject card = new JSONObject();
				// Manual fields are nested under card; String.valueOf turns the boxed expiry and
				// zip into text, so a null value is sent as the string null.
				card.put("number", cardNumber);
				card.put("exp_month", String.valueOf(this.expMonth));
				card.put("exp_year", String.valueOf(this.expYear));
				card.put("zipcode", String.valueOf(this.zipCode));
				card.put("cvv", this.cvv);
				params.put("card", card);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The callback gets both this card and the handler, so the response is routed back to the
		// caller's handler.
		super.postAsync(buildChargesUrl(context), params, new CardChargeCallback(this, handler));
	}

	public void authorize(Context context, HashMap detailsHash, CardFlightAuthHandler handler)
	{
		Logger2.log("Card authCard");
    // Set before any check, since getAuthorizeUrl reads shared preferences through this Context.
    this.context = context;
		CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
		if(error != null) {
			handler.authFailed(error);
			return;
		}

		// A zero amount is rejected locally with TRANSACTION_AMOUNT_CANNOT_BE_ZERO before any
		// request; chargeCard has no such check.
		if (AmountFormatter.getAmount(detailsHash).signum() == 0) {
			CardFlightError zeroAmountError = CardFlightError.TRANSACTION_AMOUNT_CANNOT_BE_ZERO;
			Logger2.log(zeroAmountError.getMessage());
			handler.authFailed(zeroAmountError);
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("account_token", CardFlight.getInstance().getAccountToken());
			params.put("key", CardFlight.getInstance().getApiToken());
			params.put("amount", AmountFormatter.getAmount(detailsHash).toString());
			params.put("description", getDescription(detailsHash));
			params.put("currency", getCurrency(detailsHash));
			params.put("customer_id", getCustomerId(detailsHash));
			params.put("callback_url", getCallbackUrl(detailsHash));
			params.put("merchant_id", getMerchantId(detailsHash));
			params.put("service_fee", getServiceFee(detailsHash));
			params.put("metadata", getMetadataMap(detailsHash).toString());
			// Unlike chargeCard, manual fields go at the top level of params instead of nested
			// under card, and the zip comes from getZipCode, which turns null into an empty
			// string.
			if (!StringUtils.isEmpty(getCardData())) {
				Logger2.log("Card data is a from a swipe");
				params.put("card", getCardData());
			}
			else {
				Logger2.log("Card data is a from manual entry");
				params.put("exp_month", String.valueOf(this.expMonth));
				params.put("exp_year", String.valueOf(this.expYear));
				params.put("number", this.cardNumber);
				params.put("cvv", this.cvv);
				params.put("zipcode", getZipCode());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		super.postAsync(getAuthorizeUrl(), params, new CardAuthCallback(this, handler));
	}

	public void decryptPrivateLabel(Context context, CardFlightDecryptHandler handler)
	{
		Logger2.log("Private label decrypt");
		CardFlightError error = CardFlight.getInstance().ValidateApiAccess();
		if(error != null) {
			handler.decryptFailed(error);
			return;
		}
    // Set after the credential check but before getDecryptUrl, which needs it.
    this.context = context;
		JSONObject params = new JSONObject();
		try {
			// String.valueOf sends a null cardData as the text null rather than omitting the key.
			params.put("card", String.valueOf(getCardData()));
			params.put("key", CardFlight.getInstance().getApiToken());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// This is the only request sent as a GET.
		super.getAsync(getDecryptUrl(), params, new CardDecryptCallback(this, handler));
	}

	/**
	 * Name on the card.
	 */
	public String getName()
	{
		return this.name;
	}

	public String getCardNumber()
	{
		// Returns a masked form: an unmasked number longer than four characters becomes **** ****
		// **** plus last4, for example 4111111111111111 gives **** **** **** 1111, and a number
		// already containing * is returned as it is.
		if (StringUtils.isEmpty(this.cardNumber)) {
			return "";
		}
		if ((!this.cardNumber.contains("*")) && (this.cardNumber.length() > 4)) {
			return "**** **** **** " + getLast4();
		}
		return this.cardNumber;
	}

	/**
	 * Encrypts the card number with the given public key.
	 */
	public String getEncryptedCardNumber(PublicKey publicKey)
	{
		return encryptString(publicKey, this.cardNumber);
	}

	/**
	 * Returns the card data as stored, without encrypting it again.
	 */
	public String getEncryptedCardData()
	{
		return getCardData();
	}

	/**
	 * Builds a map holding the card data, or the encrypted number and expiry date when there is none.
	 */
	public HashMap getEncryptedCardHash(PublicKey publicKey) {
		HashMap rsaHash = new HashMap();
		// A swiped card's data goes in unchanged; for manual entry each RSA-encrypted field is
		// null if its encryption failed.
		if (!StringUtils.isEmpty(getCardData())) {
			rsaHash.put("card", getCardData());
		} else {
			rsaHash.put("number", getEncryptedCardNumber(publicKey));
			rsaHash.put("exp_month", getEncryptedExpirationMonth(publicKey));
			rsaHash.put("exp_year", getEncryptedExpirationYear(publicKey));
		}
		return rsaHash;
	}

	public int getExpirationMonth()
	{
		// Unboxing throws NullPointerException when expMonth is null, as a Parcel round trip of a
		// null month leaves it.
		return this.expMonth.intValue();
	}

	public String getEncryptedExpirationMonth(PublicKey publicKey)
	{
		return encryptString(publicKey, String.valueOf(this.expMonth));
	}

	public int getExpirationYear()
	{
		return this.expYear.intValue();
	}

	public String getEncryptedExpirationYear(PublicKey publicKey)
	{
		return encryptString(publicKey, String.valueOf(this.expYear));
	}

	public String getEncryptedCVV(PublicKey publicKey)
	{
		return encryptString(publicKey, String.valueOf(this.cvv));
	}

	public String getEncryptedZipCode(PublicKey publicKey)
	{
		return encryptString(publicKey, String.valueOf(this.zipCode));
	}

	/**
	 * Last four digits, taken from the stored value or else from the card number.
	 */
	public String getLast4()
	{
		// isBlank treats an empty or whitespace-only last4 as missing; the number must then exceed
		// four characters, or the result is null.
		if (StringUtils.isBlank(this.last4))
		{
			if ((this.cardNumber != null) && (this.cardNumber.length() > 4)) {
				return this.cardNumber.substring(this.cardNumber.length() - 4, this.cardNumber.length());
			}
			return null;
		}
		return this.last4;
	}

	public static String getLast4Of(String nonDecryptedCardNumber)
	{
		// Same rule as getLast4 for any string: 5555555555554444 gives 4444, and 1234 gives null
		// because the length must exceed four.
		if ((nonDecryptedCardNumber != null) && (nonDecryptedCardNumber.length() > 4)) {
			return nonDecryptedCardNumber.substring(nonDecryptedCardNumber.length() - 4, nonDecryptedCardNumber.length());
		}
		return null;
	}

	public CardType getCardType()
	{
		return this.cardType;
	}

	/**
	 * Without a stored type, the type is looked up from the card number; none gives the unknown type.
	 */
	public String getType() {
		String discoveredName = "";
		if (this.cardType == null) {
			discoveredName = CardType.fromNumber(this.cardNumber).getName();
		}
		else {
			discoveredName = this.cardType.getName();
		}

		return discoveredName;
	}

	public String getZipCode()
	{
		// Null is replaced in the field itself, so later reads and writeToParcel see an empty
		// string.
		if (this.zipCode == null) {
			this.zipCode = "";
		}
		return this.zipCode;
	}

	/**
	 * Tokenizes the card through the API.
	 */
	public void tokenize(Context context, CardFlightTokenizationHandler handler)
	{
		Logger2.log("Card: tokenize");
		// validateCard also checks expiry and CVV, so any of those failing is reported as
		// CARD_NUMBER_NOT_VALID.
		if (!validateCard()) {
			// The handler may be null, in which case the failure is not reported.
			if (handler != null) {
				handler.tokenizationFailed(CardFlightError.CARD_NUMBER_NOT_VALID);
			}
			return;
		}

    this.context = context;
		super.postAsync(getTokenizeUrl(), getTokenizeParams(), new CardTokenizeCallback(this, handler));
	}

	/**
	 * Stores the card in the vault through the API.
	 */
	public void vault(Context context, CardFlightCardVaultHandler handler)
	{
		Logger2.log("Card: vault");
		if (!validateCard()) {
			if (handler != null) {
				handler.vaultFailed(CardFlightError.CARD_NUMBER_NOT_VALID);
			}
			return;
		}

    this.context = context;
		// Sends the same parameters as tokenize, only to the vault URL.
		super.postAsync(getVaultUrl(), getTokenizeParams(), new CardVaultCallback(this, handler));
	}

	public JSONObject getTokenizeParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("key", CardFlight.getInstance().getApiToken());
			params.put("account_token", CardFlight.getInstance().getAccountToken());

			if (!StringUtils.isEmpty(getCardData())) {
				Logger2.log("Card: getTokenizeParams: Card data is a from a swipe");
				params.put("card", getCardData());
			}
			else {
				Logger2.log("Card: getTokenizeParams: Card data is from manual edit");
				// Manual fields use flat bracketed keys such as card[number] instead of a nested
				// object.
				params.put("card[number]", this.cardNumber);
				params.put("card[exp_month]", this.expMonth.toString());
				params.put("card[exp_year]", this.expYear.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	public boolean validateCard() {
		boolean isValid = true;
		// The CVV is checked only when one is present, so an empty CVV does not fail validation.
		if ((this.cvv == null) || (this.cvv.equals(""))) {
			isValid = (validateNumber()) && (validateExpiryDate());
		} else {
			isValid = (validateNumber()) && (validateExpiryDate()) && (validateCVC());
		}

		return isValid;
	}

	public boolean validateNumber() {
		// A swiped card passes at once, as its typed number is not sent.
		if (!StringUtils.isEmpty(getCardData())) {
			Logger2.log("Card validateNumber from swipe");
			return true;
		}

		if ( StringUtils.isBlank(this.cardNumber)) {
			Logger2.log("Card validateNumber Blank TextField");
			return false;
		}

		String aNumber = this.cardNumber;
		// Whitespace and dashes are removed, so 4111-1111 1111-1111 is checked as
		// 4111111111111111.
		aNumber = aNumber.trim().replaceAll("\\s+|-", "");

		boolean isValid = (!StringUtils.isBlank(aNumber)) && (StringUtils.isNumeric(aNumber)) && (isValidLuhn(aNumber));
		if (isValid) {
			// Length rule: American Express needs 15 digits and every other type 16; cardType must
			// be set, since getName is called on it.
			if ((!"American Express".equals(this.cardType.getName())) && (aNumber.length() != 16) && (aNumber.length() != 16)) {
				return false;
			}

			if ((("American Express".equals(this.cardType.getName())) && (aNumber.length() != 15))) {
				return false;
			}

			Logger2.log("Card: validateNumber: Valid Number");
			return true;
		}
		Logger2.log("Card: validateNumber: Invalid Number");
		return false;
	}

	/**
	 * Validates the card CVV, Requires the card type to currently be set, Length changes depending on AMEX or not formatting
	 */
	public boolean validateCVC() {
		if (StringUtils.isBlank(this.cvv)) {
			Logger2.log("Card: validateCVC: Blank TextField");
			return false;
		}

		String aCVC = this.cvv;
		aCVC = aCVC.trim();
		boolean lengthIsValid = true;

		// An unknown type accepts 3 or 4 digits, American Express exactly 4 and all others exactly
		// 3; for example 1234 passes for American Express and for an unknown type but not for
		// other types.
		lengthIsValid = ((this.cardType == CardType.UNKNOWN_CARD) && (aCVC.length() >= 3) && (aCVC.length() <= 4)) || (("American Express".equals(this.cardType.getName())) && (aCVC.length() == 4)) || ((!"American Express".equals(this.cardType.getName())) && (aCVC.length() == 3));

		if ((StringUtils.isNumeric(aCVC)) && (lengthIsValid)) {
			Logger2.log("Card: validateCVC: Valid");
			return true;
		}

		Logger2.log("Card: validateCVC: Invalid CVC");
		return false;
	}

	public boolean validateExpiryDate() {
		if (!validateExpMonth()) {
			return false;
		}

		if (!validateExpYear()) {
			return false;
		}

		// Month range and a non-past year are checked first, then ExpiryValidator decides, from
		// year and month in that order, whether the date has passed.
		return !(ExpiryValidator.isExpired(this.expYear.intValue(), this.expMonth.intValue()));
	}

	public boolean validateExpMonth() {
		if (this.expMonth == null) {
			return false;
		}

		return (this.expMonth.intValue() >= 1) && (this.expMonth.intValue() <= 12);
	}

	public boolean validateExpYear() {
		if (this.expYear == null) {
			return false;
		}

		return !(ExpiryValidator.isPastYear(this.expYear.intValue()));
	}

	private String getTokenizeUrl()
	{
		return getRootApiUrl() + "/cards/tokenize";
	}

	/**
	 * Checks Luhn algorithm for validity
	 *
	 * @param cardNumber
	 * @return True if card number is valid, false if not
	 */
	private boolean isValidLuhn(String cardNumber) {
		int sum = 0;
		// alternate starts true and flips before use, so the rightmost digit is not doubled and
		// every second digit to its left is; for 79927398713 the sum is 70, so it is valid.
		boolean alternate = true;
		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			char aChar = cardNumber.charAt(i);
			if (!Character.isDigit(aChar)) {
				return false;
			}

			int n = Integer.parseInt("" + aChar);
			alternate = !alternate;
			if (alternate) {
				n *= 2;

				// Subtracting 9 equals summing the digits of the product, for example 8 doubled is
				// 16, which becomes 7.
				if (n > 9) {
					n = n - 9;
				}
			}
			sum += n;
		}

		return ((sum % 10) == 0);
	}

	public void setCardDataFromBytes(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Each byte is masked to 0..255 and written as two lowercase hex digits, with a space
			// after every fourth byte except the last; bytes 0x01, 0xAB, 0x00, 0xFF, 0x10 give
			// 01ab00ff 10.
			String aHex = Integer.toHexString(data[i] & 0xff);
			if (aHex.length() == 1) {
				aHex = "0" + aHex;
			}
			buf.append(aHex);
			if (((i + 1) % 4 == 0) && (i != data.length - 1)) {
				buf.append(' ');
			}
		}

		this.cardData = buf.toString();
	}

	public void setCardData(String value) {
		this.cardData = value;
	}

	protected String getCardData() {
		return this.cardData;
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * The field order must match readFromParcel exactly; a null number or expiry reads back as
	 * null.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		Logger2.log("Card: writeToParcel");
		dest.writeString(this.name);
		dest.writeString(this.cardNumber);
		dest.writeString(this.cvv);
		dest.writeValue(this.expMonth);
		dest.writeValue(this.expYear);

		// A null type is written as an empty string, which readFromParcel turns back into a type
		// guessed from the number.
		if (this.cardType != null)
		{
			dest.writeString(this.cardType.getName());
		}
		else
		{
			Logger2.log("Card: writeToParcel: type == null");
			dest.writeString("");
		}

		// A null cardData is written as empty and reads back as empty, which request methods treat
		// as manual entry.
		if (this.cardData != null)
		{
			Logger2.log("Card: writeToParcel: cardData == null");
			dest.writeString(this.cardData);
		}
		else
		{
			dest.writeString("");
		}
		dest.writeString(this.last4);
		dest.writeString(this.zipCode);
		// fallback is stored as the int 1 or 0 and read back as true for any nonzero value.
		dest.writeInt(this.fallback ? 1 : 0);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild cards from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new CardCreator();

	public Card(Parcel in) {
		readFromParcel(in);
	}

	protected void readFromParcel(Parcel in)
	{
		Logger2.log("Card: readFromParcel");
		this.name = in.readString();
		// Spaces are removed from the number read back; StringUtils.remove returns null for null,
		// so a null number stays null.
		this.cardNumber = StringUtils.remove(in.readString(), ' ');
		this.cvv = in.readString();
		this.expMonth = (Integer) in.readValue(null);
		this.expYear = (Integer) in.readValue(null);
		String aTypeName = in.readString();

		if ((aTypeName == null) || (aTypeName.equals(""))) {
			this.cardType = CardType.fromNumber(this.cardNumber);
		}
		else {
			this.cardType = CardType.fromName(aTypeName);
		}

		// The reads continue in write order: cardData, last4, zip code and then the fallback int.
		this.cardData = in.readString();
		this.last4 = in.readString();
		this.zipCode = in.readString();
		this.fallback = in.readInt() != 0;
	}

	public String getAuthorizeUrl()
	{
		// Needs the context that a request method sets; a root URL saved under _root_api_url in
		// cf_pref overrides the default from getRootApiUrl.
		SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
		String root_url = sharedPref.getString("_root_api_url", getRootApiUrl());
		return root_url + "/authorize";
	}

	public String getDecryptUrl()
	{
		SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
		String root_url = sharedPref.getString("_root_api_url", getRootApiUrl());
		return root_url + "/charges/decrypt_private_label_credit_card";
	}

	public String getVaultUrl()
	{
		SharedPreferences sharedPref = context.getSharedPreferences("cf_pref", Context.MODE_PRIVATE);
		String root_url = sharedPref.getString("_root_api_url", getRootApiUrl());
		return root_url + "/cards/vault";
	}

	public void setCardType(String cardType) {
		this.cardType = CardType.fromName(cardType);
	}

	public String getCardTypeStringAbreviated(boolean isAbreviated)
	{
		if (isAbreviated) {
			// Both branches dereference cardType, so a type must be set first.
			return this.cardType.getAbbreviation();
		}
		return this.cardType.getName();
	}
}
