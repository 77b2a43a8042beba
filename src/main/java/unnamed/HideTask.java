package unnamed;

/**
 * Runnable that calls the static listener's onClose.
 */
final class HideTask implements Runnable {
  HideTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onClose();
  }
}
