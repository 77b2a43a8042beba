/*
 * Runnable that delivers a CardReadResult and its Hashtable to onDataResult of
 * WisePadController.listener, pausing 100 ms first when the result is ICC or MCR.
 */
package unnamed;

import java.util.Hashtable;

final class WisePadCheckCardResultTask implements Runnable {
  private final CardReadResult source;
  private final Hashtable table;

  WisePadCheckCardResultTask(WisePadController controller, CardReadResult source, Hashtable table) {
    this.source = source;
    this.table = table;
  }

  @Override
  public final void run() {
    CardReadResult result = this.source;
    // An interrupted sleep is caught and ignored, so the wait just ends early and onDataResult
    // still runs.
    if (result == CardReadResult.ICC) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
      }
    } else if (result == CardReadResult.MCR) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
      }
    }

    WisePadController.listener.onDataResult(this.source, this.table);
  }
}
