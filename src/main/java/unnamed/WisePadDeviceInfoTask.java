/*
 * Runnable that hands its stored Hashtable to onParams of the static WisePadController.listener
 * when run.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadDeviceInfoTask implements Runnable {
  private final Hashtable table;

  WisePadDeviceInfoTask(WisePadController controller, Hashtable table) {
    this.table = table;
  }

  @Override
  public final void run() {
    WisePadController.listener.onParams(this.table);
  }
}
