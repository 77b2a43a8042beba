package unnamed;

/**
 * One step of a card transaction, run later by a TimeoutTimer.
 */
interface TransactionStep extends Runnable {
}
