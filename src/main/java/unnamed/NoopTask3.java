package unnamed;

/**
 * Runnable that reads the listener only; no callback is made.
 */
final class NoopTask3 implements Runnable {
  NoopTask3(WisePadController controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
