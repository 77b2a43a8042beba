package unnamed;

/**
 * EMV tag result codes
 */
public enum TagResult {

	/**
	 * EMV successful 
	 */
	SUCCESS,

	/**
	 * EMV failed - tag not found
	 */
	TAG_NOT_FOUND,
	
	/**
	 * EMV failed - length incorrect
	 */
	LENGTH_INCORRECT,

	/**
	 * EMV failed - TLV incorrect
	 */
	TLV_INCORRECT, 

	/**
	 * EMV failed - tag incorrect
	 */
	TAG_INCORRECT,

	/**
	 * EMV failed - bootloader not supported
	 */
	BOOTLOADER_NOT_SUPPORT,

	/**
	 * EMV failed - Tag not allowed to be changed
	 */
	TAG_NOT_ALLOWED_TO_CHANGE,

	/**
	 * EMV failed - User defined data not enabled
	 */
	USER_DEFINED_DATA_NOT_ENALBLED,
	
	/**
	 * EMV failed - Tag not written correctly
	 */
	TAG_NOT_WRITTEN_CORRECTLY
}
