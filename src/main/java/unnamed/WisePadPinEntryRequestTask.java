/*
 * Runnable that passes its stored PinInputMode to onInputSource of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadPinEntryRequestTask implements Runnable {
  private final PinInputMode source;

  WisePadPinEntryRequestTask(WisePadController controller, PinInputMode source) {
    this.source = source;
  }

  @Override
  public final void run() {
    WisePadController.listener.onInputSource(this.source);
  }
}
