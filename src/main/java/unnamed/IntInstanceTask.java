package unnamed;

/**
 * Runnable that holds a code and checks the listener type; no callback is made.
 */
final class IntInstanceTask implements Runnable {
  private final int code;

  IntInstanceTask(WisePadController controller, int code) {
    this.code = code;
  }

  @Override
  public final void run() {
    if (WisePadController.listener instanceof ExtendedDeviceListener) {
      DeviceListener listener = WisePadController.listener;
      int code = this.code;
    }
  }
}
