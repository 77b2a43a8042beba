package unnamed;

import java.util.Hashtable;

/**
 * Runnable that passes the stored table to onResponseData.
 */
final class HashtableReportTask implements Runnable {
  private final Hashtable table;

  HashtableReportTask(WisePadController controller, Hashtable table) {
    this.table = table;
  }

  @Override
  public final void run() {
    WisePadController.listener.onResponseData(this.table);
  }
}
