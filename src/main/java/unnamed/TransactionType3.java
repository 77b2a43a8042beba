package unnamed;

/**
 * List of supported transaction types
 */
public enum TransactionType3 {
    /**
     * Transaction types; DeviceFacade.verifyPin takes a TransactionType, which is a different type
     * from this one.
     */
    GOODS,
    SERVICES,
    CASHBACK,
    INQUIRY,
    TRANSFER,
    PAYMENT,
    REFUND,
    VOID,
    REVERSAL
}
