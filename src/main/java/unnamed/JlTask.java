package unnamed;

/**
 * Runnable that passes the stored result to onTagWriteResult.
 */
final class JlTask implements Runnable {
  private final TagWriteResult source;

  JlTask(WisePadController controller, TagWriteResult source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onTagWriteResult(this.source);
  }
}
