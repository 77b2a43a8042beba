/*
 * Runnable holding a String array; when run, it copies WisePadController.listener and the array
 * into locals and calls nothing on them.
 */
package unnamed;

final class WisePadEmvTransactionLogTask implements Runnable {
  private final String[] strings;

  WisePadEmvTransactionLogTask(WisePadController controller, String[] strings) {
    this.strings = strings;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    String[] strings = this.strings;
  }
}
