/*
 * Runnable that passes its stored CardEntryMode to onCardInfo of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadWaitingForCardTask implements Runnable {
  private final CardEntryMode source;

  WisePadWaitingForCardTask(WisePadController controller, CardEntryMode source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onCardInfo(this.source);
  }
}
