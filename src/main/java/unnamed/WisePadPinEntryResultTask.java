/*
 * Runnable that passes its stored PinResult and Hashtable, in that order, to onPinResult of the
 * static WisePadController.listener when run.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadPinEntryResultTask implements Runnable {
  private final PinResult config;
  private final Hashtable table;

  WisePadPinEntryResultTask(WisePadController controller, PinResult config, Hashtable table) {
    this.config = config;
    this.table = table;
  }

  @Override
  public final void run() {
    WisePadController.listener.onPinResult(this.config, this.table);
  }
}
