package unnamed;

/**
 * Runnable that calls the static listener's onReady.
 */
final class ClearTask implements Runnable {
  ClearTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onReady();
  }
}
