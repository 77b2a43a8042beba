/*
 * Runnable holding an ActionResult and a string; run reads WisePadController.listener and both
 * values into locals and calls no method on them.
 */
package unnamed;

final class WisePadStartEmvResultTask implements Runnable {
  private final ActionResult source;
  private final String text;

  WisePadStartEmvResultTask(WisePadController controller, ActionResult source, String text) {
    this.source = source;
    this.text = text;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    ActionResult source = this.source;
    String text = this.text;
  }
}
