package unnamed;

/**
 * Runnable that reads the listener only; no callback is made.
 */
final class NoopTask4 implements Runnable {
  NoopTask4(WisePadController controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
