package unnamed;

/**
 * Transaction types the audio reader takes with the amount.
 */
public enum TransactionType {
    /**
     * Constants keep declaration order, so reordering changes ordinal() for those that move.
     */
    GOODS,
    SERVICES,
    CASHBACK,
    INQUIRY,
    TRANSFER,
    PAYMENT,
    REFUND
}
