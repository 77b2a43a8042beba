package unnamed;

/**
 * Runnable that calls the static listener's onDisconnected.
 */
final class ReleaseTask implements Runnable {
  ReleaseTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onDisconnected();
  }
}
