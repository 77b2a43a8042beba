package unnamed;

/**
 * Runnable that calls the static listener's onStop.
 */
final class EndTask implements Runnable {
  EndTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onStop();
  }
}
