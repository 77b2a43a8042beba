/*
 * Runnable holding a Hashtable; run reads WisePadController.listener and the table into locals and
 * calls no method on them.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadEncryptPinResultTask implements Runnable {
  private final Hashtable table;

  WisePadEncryptPinResultTask(WisePadController controller, Hashtable table) {
    this.table = table;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    Hashtable table = this.table;
  }
}
