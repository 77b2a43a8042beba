/*
 * Runnable that hands its Hashtable to onResponseData of the static WisePadController listener;
 * the controller argument is not stored.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadAmountEnteredTask implements Runnable {
  private final Hashtable table;

  WisePadAmountEnteredTask(WisePadController controller, Hashtable table) {
    this.table = table;
  }

  @Override
  public final void run() {
    WisePadController.listener.onResponseData(this.table);
  }
}
