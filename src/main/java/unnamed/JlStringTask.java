package unnamed;

/**
 * Runnable that passes the stored result and text to onTagWriteError.
 */
final class JlStringTask implements Runnable {
  private final TagWriteResult source;
  private final String text;

  JlStringTask(WisePadController controller, TagWriteResult source, String text) {
    this.source = source;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onTagWriteError(this.source, this.text);
  }
}
