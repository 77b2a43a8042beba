/*
 * Runnable holding only the text it is built with; the controller argument is not stored.
 */
package unnamed;

final class WisePadAdviceProcessRequestTask implements Runnable {
  private final String text;

  WisePadAdviceProcessRequestTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    String text = this.text;
  }
}
