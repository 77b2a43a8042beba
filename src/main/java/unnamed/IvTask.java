package unnamed;

/**
 * Runnable that passes the stored entry mode to onCardInfo.
 */
final class IvTask implements Runnable {
  private final CardEntryMode source;

  IvTask(WisePadController controller, CardEntryMode source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onCardInfo(this.source);
  }
}
