package unnamed;

/**
 * Runnable that calls the static listener's onStart.
 */
final class DisableTask implements Runnable {
  DisableTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onStart();
  }
}
