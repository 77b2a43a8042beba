package unnamed;

/**
 * Runnable that calls the static listener's onFinish.
 */
final class StopTask implements Runnable {
  StopTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onFinish();
  }
}
