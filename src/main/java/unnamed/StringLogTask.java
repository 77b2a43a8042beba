package unnamed;

/**
 * Runnable that holds text; run reads it but makes no callback.
 */
final class StringLogTask implements Runnable {
  private final String text;

  StringLogTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    String text = this.text;
  }
}
