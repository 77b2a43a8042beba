/*
 * Runnable holding a string; run reads WisePadController.listener and the string into locals and
 * calls nothing on them.
 */
package unnamed;

final class WisePadViposApduResultTask implements Runnable {
  private final String text;

  WisePadViposApduResultTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    String text = this.text;
  }
}
