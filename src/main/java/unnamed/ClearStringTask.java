package unnamed;

/**
 * Runnable that passes the stored text to the static listener's onWarning.
 */
final class ClearStringTask implements Runnable {
  private final String text;

  ClearStringTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onWarning(this.text);
  }
}
