package unnamed;

/**
 * Runnable that calls the static listener's onConnected.
 */
final class CancelTask implements Runnable {
  CancelTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onConnected();
  }
}
