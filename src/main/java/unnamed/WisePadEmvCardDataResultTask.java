/*
 * Runnable that forwards its stored boolean and string together to onNotify of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadEmvCardDataResultTask implements Runnable {
  private final boolean enabled;
  private final String text;

  WisePadEmvCardDataResultTask(WisePadController controller, boolean enabled, String text) {
    this.enabled = enabled;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onNotify(this.enabled, this.text);
  }
}
