package unnamed;

/**
 * Runnable that passes the stored source to onInputSource.
 */
final class JiTask implements Runnable {
  private final InputSource source;

  JiTask(WisePadController controller, InputSource source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onInputSource(this.source);
  }
}
