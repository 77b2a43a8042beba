package unnamed;

/**
 * Runnable that passes the stored code and flag to onProgress.
 */
final class IntBoolTask implements Runnable {
  private final int code;
  private final boolean enabled;

  IntBoolTask(WisePadController controller, int code, boolean enabled) {
    this.code = code;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    WisePadController.listener.onProgress(this.code, this.enabled);
  }
}
