/*
 * Runnable that hands its stored string to onInfo of the static WisePadController.listener when
 * run.
 */
package unnamed;

final class WisePadOnlineProcessRequestTask implements Runnable {
  private final String text;

  WisePadOnlineProcessRequestTask(WisePadController controller, String text) {
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onInfo(this.text);
  }
}
