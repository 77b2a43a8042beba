/*
 * Runnable that forwards its stored int and boolean, in that order, to onProgress of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadPrintDataRequestTask implements Runnable {
  private final int code;
  private final boolean enabled;

  WisePadPrintDataRequestTask(WisePadController controller, int code, boolean enabled) {
    this.code = code;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    WisePadController.listener.onProgress(this.code, this.enabled);
  }
}
