/*
 * Runnable holding an EmvResult3 and a Hashtable; run passes only the EmvResult3 to onEmvResult of
 * the static WisePadController.listener.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadTransactionResultTask implements Runnable {
  private final EmvResult3 model;
  private final Hashtable table;

  WisePadTransactionResultTask(WisePadController controller, EmvResult3 model, Hashtable table) {
    this.model = model;
    this.table = table;
  }

  @Override
  public final void run() {
    WisePadController.listener.onEmvResult(this.model);
  }
}
