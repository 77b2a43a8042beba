package unnamed;

/**
 * Runnable that passes the stored value to onStateChanged.
 */
final class IzTask implements Runnable {
  private final DisplayMessage source;

  IzTask(WisePadController controller, DisplayMessage source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onStateChanged(this.source);
  }
}
