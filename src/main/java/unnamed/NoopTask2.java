package unnamed;

/**
 * Runnable that reads the listener only; no callback is made.
 */
final class NoopTask2 implements Runnable {
  NoopTask2(WisePadController controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
