package unnamed;

/**
 * Messages a reader asks the app to show during a transaction (the audio reader sends them in tag 33).
 */
public enum DisplayMessage {
    /**
     * Constants name the message to show; the wording on screen is not held in this enum.
     */
    AMOUNT,
    AMOUNT_OK_OR_NOT,
    APPROVED,
    CALL_YOUR_BANK,
    CANCEL_OR_ENTER,
    CARD_ERROR,
    DECLINED,
    ENTER_AMOUNT,
    ENTER_PIN,
    INCORRECT_PIN,
    INSERT_CARD,
    NOT_ACCEPTED,
    PIN_OK,
    PLEASE_WAIT,
    PROCESSING_ERROR,
    REMOVE_CARD,
    USE_CHIP_READER,
    USE_MAG_STRIPE,
    TRY_AGAIN,
    REFER_TO_YOUR_PAYMENT_DEVICE,
    TRANSACTION_TERMINATED,
    TRY_ANOTHER_INTERFACE,
    ONLINE_REQUIRED,
    PROCESSING,
    WELCOME,
    PRESENT_ONLY_ONE_CARD,
    CAPK_LOADING_FAILED,
    LAST_PIN_TRY,
    SELECT_ACCOUNT
}
