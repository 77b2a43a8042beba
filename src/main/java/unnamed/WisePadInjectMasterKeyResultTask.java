/*
 * Runnable holding a boolean and a Hashtable; run reads WisePadController.listener and both values
 * into locals and calls no method on them.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadInjectMasterKeyResultTask implements Runnable {
  private final boolean enabled;
  private final Hashtable table;

  WisePadInjectMasterKeyResultTask(WisePadController controller, boolean enabled, Hashtable table) {
    this.enabled = enabled;
    this.table = table;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    boolean enabled = this.enabled;
    Hashtable table = this.table;
  }
}
