package unnamed;

/**
 * EMV transaction outcomes passed to onEmvResult; only APPROVED is a success, the rest are
 * failures or stops.
 */
public enum EmvResult3 {

	/**
	 * EMV approved
	 */
	APPROVED,

	/**
	 * EMV terminated
	 */
	TERMINATED,

	/**
	 * EMV declined
	 */
	DECLINED,

	/**
	 * EMV canceled
	 */
	CANCEL,

	/**
	 * EMV failed - CAPK failed
	 */
	CAPK_FAIL,

	/**
	 * EMV failed - not ICC card
	 */
	NOT_ICC,

	/**
	 * EMV failed - card blocked 
	 */
	CARD_BLOCKED,

	/**
	 * EMV failed - device error 
	 */
	DEVICE_ERROR,

	/**
	 * EMV failed - card not supported
	 */
	CARD_NOT_SUPPORTED,

	/**
	 * EMV failed - missing mandatory data
	 */
	MISSING_MANDATORY_DATA,

	/**
	 * EMV failed - no EMV apps
	 */
	NO_EMV_APPS,

	/**
	 * EMV failed - invalid ICC data
	 */
	INVALID_ICC_DATA,

	/**
	 * EMV failed - condition not satisfied
	 */
	CONDITION_NOT_SATISFIED,

	/**
	 * EMV failed - application blocked 
	 */
	APPLICATION_BLOCKED,

	/**
	 * EMV failed - ICC card removed 
	 */
	ICC_CARD_REMOVED,

	/**
	 * EMV not accepted
	 */
	NOT_ACCEPTED,

	/**
	 * EMV failed - select app failed
	 */
	SELECT_APP_FAIL
}
