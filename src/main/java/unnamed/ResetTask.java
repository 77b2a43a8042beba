package unnamed;

/**
 * Runnable that calls the static listener's onReset.
 */
final class ResetTask implements Runnable {
  ResetTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onReset();
  }
}
