/*
 * Holds the API and account tokens in a lazily created singleton, checks them before requests, and
 * keeps static switches for logging and the environment. getInstance creates the instance on first
 * call and returns that same one afterwards. ValidateApiAccess reports API_KEY_NOT_SET before
 * ACCOUNT_TOKEN_NOT_SET and returns null when both are set.
 */
package com.ralnenor.models;

import com.ralnenor.interfaces.LoggingHandler;

import unnamed.MerchantAccountInfo;
import unnamed.Logger2;

public class CardFlight
{
	private static CardFlight instance = null;
	private MerchantAccountInfo tokens;

	public static boolean loggingEnabled = true;
	public static boolean isLoggingDebug = false;

	public static SuperUserMode environment = SuperUserMode.PRODUCTION;

	private CardFlight()
	{
		this.tokens = new MerchantAccountInfo();
	}

	public static CardFlight getInstance()
	{
		if (instance == null)
		{
			instance = new CardFlight();
		}
		return instance;
	}

	public String getApiToken() {
		Logger2.log("CardFlight: getApiToken");
		return this.tokens.getApiKey();
	}

	public String getAccountToken() {
		Logger2.log("CardFlight: getAccountToken");
		return this.tokens.getMerchantAccountId();
	}

	public CardFlightError ValidateApiAccess()
	{
		// A token counts as unset when it is null, empty or still equal to the literal
		// YOUR_API_TOKEN.
		if ((this.getApiToken() == null) || (this.getApiToken().equals("YOUR_API_TOKEN") || (this.getApiToken().equals("")))) {
			return CardFlightError.API_KEY_NOT_SET;
		}

		if ((this.getAccountToken() == null) || (this.getAccountToken().equals("YOUR_ACCOUNT_TOKEN") || (this.getAccountToken().equals("")))) {
			return CardFlightError.ACCOUNT_TOKEN_NOT_SET;
		}

		return null;
	}

	public void setApiTokenAndAccountToken(String apiToken, String accountToken)
	{
		Logger2.log("CardFlight: setApiTokenAndAccountToken");
		this.tokens.setCredentials(apiToken, accountToken);
	}

	public void setLogging(Boolean isEnabled)
	{
		// This is a static flag, so it applies to every caller, not just this instance.
		loggingEnabled = isEnabled;
	}

	public static String getVersion()
	{
		return "3.1";
	}

	public static int getBuild() {
		return 1603091133;
	}

	public static void setLoggingHandler(LoggingHandler loggingHandler)
	{
		Logger2.setLoggingHandler(loggingHandler);
	}

	public boolean isEMVMerchantAccount()
	{
		return this.tokens.isEmvReady();
	}
}
