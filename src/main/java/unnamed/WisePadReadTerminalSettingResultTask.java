/*
 * Runnable that passes its stored TagResult and string to onTagWriteError of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadReadTerminalSettingResultTask implements Runnable {
  private final TagResult source;
  private final String text;

  WisePadReadTerminalSettingResultTask(WisePadController controller, TagResult source, String text) {
    this.source = source;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onTagWriteError(this.source, this.text);
  }
}
