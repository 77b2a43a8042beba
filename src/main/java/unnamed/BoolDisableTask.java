package unnamed;

/**
 * Runnable that passes the stored flag to onEnabledChanged.
 */
final class BoolDisableTask implements Runnable {
  private final boolean enabled;

  BoolDisableTask(WisePadController controller, boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    WisePadController.listener.onEnabledChanged(this.enabled);
  }
}
