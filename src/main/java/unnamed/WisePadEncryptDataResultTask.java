/*
 * Runnable that forwards its stored boolean and Hashtable to onConfig of the static
 * WisePadController.listener when run; the table is passed as given.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadEncryptDataResultTask implements Runnable {
  private final boolean enabled;
  private final Hashtable table;

  WisePadEncryptDataResultTask(WisePadController controller, boolean enabled, Hashtable table) {
    this.enabled = enabled;
    this.table = table;
  }

  @Override
  public final void run() {
    WisePadController.listener.onConfig(this.enabled, this.table);
  }
}
