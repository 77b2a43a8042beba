package unnamed;

/**
 * Runnable that reads the listener only; no callback is made.
 */
final class NoopTask implements Runnable {
  NoopTask(WisePadController controller) {
  }

  NoopTask(Session controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
