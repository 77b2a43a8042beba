/*
 * Runnable holding a String array; run reads WisePadController.listener and the array into locals
 * and calls nothing on them.
 */
package unnamed;

final class WisePadEmvLoadLogTask implements Runnable {
  private final String[] strings;

  WisePadEmvLoadLogTask(WisePadController controller, String[] strings) {
    this.strings = strings;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    String[] strings = this.strings;
  }
}
