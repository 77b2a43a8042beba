/*
 * Runnable that passes its stored ErrorCode2 and message string to onFailure of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadErrorTask implements Runnable {
  private final ErrorCode2 source;
  private final String text;

  WisePadErrorTask(WisePadController controller, ErrorCode2 source, String text) {
    this.source = source;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onFailure(this.source, this.text);
  }
}
