/*
 * Runnable that passes its stored TagResult to onTagWriteResult of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadUpdateTerminalSettingResultTask implements Runnable {
  private final TagResult source;

  WisePadUpdateTerminalSettingResultTask(WisePadController controller, TagResult source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onTagWriteResult(this.source);
  }
}
