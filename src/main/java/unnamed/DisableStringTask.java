package unnamed;

/**
 * Runnable that passes the stored text to the static listener's onInfo.
 */
final class DisableStringTask implements Runnable {
  private final String text;

  DisableStringTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onInfo(this.text);
  }
}
