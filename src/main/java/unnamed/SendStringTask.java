package unnamed;

/**
 * Runnable that passes the stored text to the static listener's onMessage.
 */
final class SendStringTask implements Runnable {
  private final String text;

  SendStringTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onMessage(this.text);
  }
}
